/*
 * Groups a Loss count, a Win count and a message string.
 */
package com.galsavik.crack.data.model.matchhistory

data class MatchHistoryModel(
    val loss: Loss,
    val message: String,
    val win: Win
)
