/*
 * Runs fetchSpeciality for the sign-up screen and passes any thrown exception to
 * showMessageInternet instead of rethrowing.
 */
package com.galsavik.crack.main.view.loginSignUpActivity

import com.galsavik.crack.utils.showMessageInternet

suspend fun SignUpActivity.loadSpecialityList() {
    try {
        fetchSpeciality()
    } catch (ex : Exception){
        showMessageInternet(this,ex)
    }
}
