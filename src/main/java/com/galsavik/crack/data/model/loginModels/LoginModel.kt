/*
 * Wraps one UserDetails value as the model's only field.
 */
package com.galsavik.crack.data.model.loginModels

data class LoginModel(
    val user_Details: UserDetails
)
