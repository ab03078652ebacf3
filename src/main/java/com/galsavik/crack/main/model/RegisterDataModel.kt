package com.galsavik.crack.main.model

/**
 * The e-mail sign-up body: SocialRegisterDataModel's fields with a password in place of the social
 * picture, credential and type. speciality_id is a mutable ArrayList.
 */
data class RegisterDataModel(
    val full_name: String,
    val email_address: String,
    val password: String,
    val username: String,
    val dob: String,
    val country: String,
    val state: String,
    val clasification_id: Int,
    val speciality_id: ArrayList<Int>,
    val college: String,
    val referral_code: String,
    val device_type: String,
    val device_token: String
)
