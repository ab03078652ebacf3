/*
 * Wraps one integer loss count, paired with Win inside MatchHistor.
 */
package com.galsavik.crack.data.model.statsIqModels

data class Loss(
    val losses: Int
)
