/*
 * Wraps a single country identifier, stored as a String, in a data class.
 */
package com.galsavik.crack.main.model

data class StateDataModel(

    val countryId: String
)
