package com.galsavik.crack.main.model

/**
 * The user's message to support; the sender is known from the token.
 */
data class EmailsupportDataModel(
    val message: String,
)
