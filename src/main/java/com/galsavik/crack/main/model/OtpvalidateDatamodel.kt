/*
 * Data class pairing a mutable email_id with a mutable otp. The otp is stored as a String, so any
 * leading zeros are kept.
 */
package com.galsavik.crack.main.model

data class OtpvalidateDatamodel(
    var email_id: String,
    var otp: String,
)
