/*
 * One ranked entry: a player id, its Long statistic value, and its position.
 */
package com.galsavik.crack.data.model.PlayFabModel

data class Leaderboard(
    val PlayFabId:String,
    val StatValue:Long,
    val Position:Int
)
