/*
 * Carries just the day number of the daily bonus being claimed.
 */
package com.galsavik.crack.data.model.masterBonus

data class ClaimedDailyBonusRequest(
    val day: Int
)
