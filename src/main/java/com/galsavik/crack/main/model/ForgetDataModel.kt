/*
 * Immutable data class carrying a single email_address string, with equals, copy and toString
 * generated by the language.
 */
package com.galsavik.crack.main.model

data class ForgetDataModel(
    val email_address: String,
)
