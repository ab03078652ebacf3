/*
 * Read-only details of an ongoing quiz: its category and level, the opponent's id, name and
 * picture, and its created and expiry times as strings.
 */
package com.galsavik.crack.data.model.notification

data class UserOngoingQuizForNotiResponse(
    val quiz_id: Int,
    val current_category_id: Int,
    val category_name: String,
    val current_level: Int,
    val total_quiz_time_stop: Int,
    val opponent_user_id: Int,
    val username: String,
    val profile_pic: String,
    val createdTime: String,
    val expiredTime: String
)
