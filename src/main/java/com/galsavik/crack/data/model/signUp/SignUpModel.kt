/*
 * Holds one UserDetails value as the only content of a sign-up model.
 */
package com.galsavik.crack.data.model.signUp

data class SignUpModel(
    val user_Details: UserDetails
)
