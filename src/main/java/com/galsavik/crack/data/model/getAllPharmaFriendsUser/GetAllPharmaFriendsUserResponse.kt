/*
 * Mutable record for one user entry; StatValue is a Long rather than an Int, and createdImgUrl has
 * a default, so callers may omit it.
 */
package com.galsavik.crack.data.model.getAllPharmaFriendsUser

data class GetAllPharmaFriendsUserResponse(
    var user_id: Int,
    var full_name: String,
    var username: String,
    var total_points: Int,
    var profile_pic: String,
    var pro_version: Int,
    var playfab_id: String,
    var StatValue: Long,
    var Position: Int,
    var createdImgUrl: String = "",
)
