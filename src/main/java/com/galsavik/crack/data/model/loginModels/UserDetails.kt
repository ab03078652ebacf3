/*
 * Holds one user's profile fields and auth token as immutable values in a data class.
 */
package com.galsavik.crack.data.model.loginModels

data class UserDetails(
    val user_id: Int,
    val auth_token: String,
    val clasification_id: Int,
    val college: String,
    val country: String,
    val dob: String,
    val email_address: String,
    val fullname: String,
    val profile_pic: String,
    val speciality_id: String,
    val state: String,
    val username: String,
    val referral_code: String,
    val playfab_id: String?
)
