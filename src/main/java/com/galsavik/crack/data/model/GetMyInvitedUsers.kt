/*
 * Describes one user by integer id, username and profile picture string.
 */
package com.galsavik.crack.data.model

data class GetMyInvitedUsers(
    val id: Int,
    val username: String,
    val profile_pic: String
)
