/*
 * Reads the country chosen in the sign-up picker as its name code and fetches that country's
 * states; exceptions from the lookup or fetch go to showMessageInternet.
 */
package com.galsavik.crack.main.view.loginSignUpActivity

import com.hbb20.CountryCodePicker
import com.galsavik.crack.R
import com.galsavik.crack.utils.showMessageInternet

suspend fun SignUpActivity.loadStateList() {
    try {
        val selectedCountryCode=findViewById<CountryCodePicker>(R.id.countrPickerSignup).selectedCountryNameCode
        fetchStateList(selectedCountryCode)
    } catch (ex : Exception){
        showMessageInternet(this,ex)
    }
}
