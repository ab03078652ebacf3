/*
 * Holds a notification's quiz id, type, and user id, name, username and picture.
 */
package com.galsavik.crack.data.model.notiModel

data class NotiDetails(
    val quiz_id: Int,
    val full_name: String,
    val user_id: Int,
    val profile_pic: String,
    val type: String,
    val username: String
)
