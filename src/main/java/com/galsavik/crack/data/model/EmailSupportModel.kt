/*
 * Groups a message, a profile picture string and two integer fields.
 */
package com.galsavik.crack.data.model

data class EmailSupportModel(
    val message: String,
    val profile_pic: String,
    val is_status: Int,
    val total_quiz_time_stop: Int
)
