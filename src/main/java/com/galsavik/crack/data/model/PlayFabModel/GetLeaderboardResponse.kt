/*
 * Pairs a numeric code and status text with the leaderboard payload.
 */
package com.galsavik.crack.data.model.PlayFabModel

data class GetLeaderboardResponse(
    val code:Int,
    val status:String,
    val data:GetLeaderboardData
)
