/*
 * Holds one state's country and ISO codes, coordinates as strings, and name.
 */
package com.galsavik.crack.data.model.statesModels

data class State(
    val countryCode: String,
    val isoCode: String,
    val latitude: String,
    val longitude: String,
    val name: String
) {
    /**
     * Returns only the name, so printing a State shows nothing else.
     */
    override fun toString(): String {
       return name
    }
}
