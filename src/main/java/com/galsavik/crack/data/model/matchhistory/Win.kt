/*
 * Holds one integer count of wins, nested in MatchHistoryModel as win.
 */
package com.galsavik.crack.data.model.matchhistory

data class Win(
    val Wins: Int
)
