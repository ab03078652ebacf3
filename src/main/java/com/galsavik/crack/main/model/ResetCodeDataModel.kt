package com.galsavik.crack.main.model

/**
 * The forgot-password code the user received, with the address it was sent to; code is a String so
 * leading zeros are kept.
 */
data class ResetCodeDataModel(
    var email_address: String,
    var code: String,
)
