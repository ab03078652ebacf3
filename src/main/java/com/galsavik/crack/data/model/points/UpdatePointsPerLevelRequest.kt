/*
 * Pairs a quiz id with an is_level value in one immutable request.
 */
package com.galsavik.crack.data.model.points

data class UpdatePointsPerLevelRequest(
    val is_level: Int,
    val quiz_id: Int,
)
