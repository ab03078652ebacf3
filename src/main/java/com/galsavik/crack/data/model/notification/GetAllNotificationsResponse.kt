/*
 * Carries one notification's id, title, body, type, creation time text and sender; here quiz_id is
 * a String.
 */
package com.galsavik.crack.data.model.notification

data class GetAllNotificationsResponse(
    val notifications_id: Int,
    val title: String,
    val body: String,
    val type: String,
    val created_datetime: String,
    val from_user_id: Int,
    val profile_pic: String,
    val full_name: String,
    val username: String,
    val quiz_id: String,
)
