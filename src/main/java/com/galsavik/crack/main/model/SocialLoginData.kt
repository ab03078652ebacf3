package com.galsavik.crack.main.model

/**
 * Sign-in with a social account: the account's credential id and type (as in
 * SocialRegisterDataModel) and the device, as in LoginDatamodel.
 */
data class SocialLoginData(
    val email_address: String,
    val credential_id: String,
    val social_type: String,
    val device_type: String,
    val device_token: String
)
