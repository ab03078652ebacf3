/*
 * Holds one user's profile values and auth token as read-only, non-null properties, so every value
 * must be given at construction.
 */
package com.galsavik.crack.data.model.signUp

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
    val playfab_id: String
)
