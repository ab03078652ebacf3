/*
 * Holds one user's integer id with full name, username and profile picture strings.
 */
package com.galsavik.crack.data.model.searchModels

data class UserData(
    val full_name: String,
    val id: Int,
    val username: String,
    val profile_pic: String
)
