/*
 * Holds one integer count of losses, nested in MatchHistoryModel as loss.
 */
package com.galsavik.crack.data.model.matchhistory

data class Loss(
   val Losses: Int
)
