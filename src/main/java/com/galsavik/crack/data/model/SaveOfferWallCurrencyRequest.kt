/*
 * Pairs a virtual_currency name string with an integer quantity.
 */
package com.galsavik.crack.data.model

data class SaveOfferWallCurrencyRequest(
    val virtual_currency: String,
    val quantity: Int
)
