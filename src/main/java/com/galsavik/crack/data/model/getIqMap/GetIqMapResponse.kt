/*
 * Wraps a single Float value, iqMapPercentage, and has no other fields.
 */
package com.galsavik.crack.data.model.getIqMap

data class GetIqMapResponse(
    val iqMapPercentage: Float
)
