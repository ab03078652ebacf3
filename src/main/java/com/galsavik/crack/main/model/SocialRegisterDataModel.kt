/*
 * Bundles the fields for a social-account sign-up into one data class value, with generated equals
 * and copy. speciality_id is a mutable ArrayList held by reference, so later changes by the caller
 * show through.
 */
package com.galsavik.crack.main.model

data class SocialRegisterDataModel(
    val full_name: String,
    val email_address: String,
    val profile_pic: String,
    val username: String,
    val dob: String,
    val country: String,
    val state: String,
    val clasification_id: Int,
    val speciality_id: ArrayList<Int>,
    val college: String,
    val credential_id: String,
    val social_type: String,
    val referral_code: String,
    val device_type: String,
    val device_token: String

)
