/*
 * Wraps the list of leaderboard entries carried in a leaderboard response's data field.
 */
package com.galsavik.crack.data.model.PlayFabModel

data class GetLeaderboardData(
    val Leaderboard:ArrayList<Leaderboard>
)
