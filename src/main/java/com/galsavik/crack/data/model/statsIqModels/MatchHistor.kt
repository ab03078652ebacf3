/*
 * Pairs a loss count with a win count, each in its own wrapper.
 */
package com.galsavik.crack.data.model.statsIqModels

data class MatchHistor(
    val loss: Loss,
    val win: Win
)
