package com.galsavik.crack.data.model.PlayFabModel

/**
 * PlayFab's LoginWithCustomID answer, shaped like GetLeaderboardResponse: a numeric code, a status
 * text and the data holding the SessionTicket.
 */
data class LoginWithAndroidDeviceIDResponse(
    val code: Int,
    val status: String,
    val data: Data
)
