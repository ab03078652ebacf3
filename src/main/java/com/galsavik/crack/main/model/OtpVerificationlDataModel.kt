/*
 * Immutable data class carrying a single email_id string, with equality, copy and toString
 * generated from it.
 */
package com.galsavik.crack.main.model

data class OtpVerificationlDataModel(
    val email_id: String,
)
