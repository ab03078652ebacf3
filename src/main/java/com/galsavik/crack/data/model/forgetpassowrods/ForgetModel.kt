package com.galsavik.crack.data.model.forgetpassowrods

/**
 * The answer of the password, OTP and online-status calls: only a message.
 */
data class ForgetModel(
    val message: String
)
