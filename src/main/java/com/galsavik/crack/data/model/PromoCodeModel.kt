/*
 * Bundles an integer is_valid value with a text message string.
 */
package com.galsavik.crack.data.model

data class PromoCodeModel(
    val is_valid: Int,
    val message: String
)
