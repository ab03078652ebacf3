/*
 * Describes one daily bonus record; claimed and is_active are Int, not Boolean, and earning is a
 * String.
 */
package com.galsavik.crack.data.model.masterBonus

data class dailyBonus(
    val created_date: String,
    val earning: String,
    val type: String,
    val day: Int,
    val claimed: Int,
    val is_active: Int
)
