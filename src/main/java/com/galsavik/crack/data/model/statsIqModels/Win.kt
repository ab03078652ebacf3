/*
 * Wraps one integer win count, paired with Loss inside MatchHistor.
 */
package com.galsavik.crack.data.model.statsIqModels

data class Win(
    val wins: Int
)
