/*
 * Names a statistic and caps how many leaderboard rows to return.
 */
package com.galsavik.crack.data.model.PlayFabModel

data class GetLeaderboardRequest(
    val StatisticName:String,
    val MaxResultsCount:Int
)
