/*
 * Groups a quiz id with one user's id, full name, username and profile picture string.
 */
package com.galsavik.crack.data.model.quizLink

data class UpdateQuizUserResponse (
    val quiz_id: Int,
    val user_id: Int,
    val full_name: String,
    val username: String,
    val profile_pic: String,
    )
