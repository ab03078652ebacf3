/*
 * Describes one opponent by numeric id, full name, username and profile picture string.
 */
package com.galsavik.crack.data.model.getRandomOpponent

data class GetRandomOpponentResponse(
    val id: Int,
    val full_name: String,
    val username: String,
    val profile_pic: String
)
