/*
 * Ties a remaining-time string to one question of one quiz.
 */
package com.galsavik.crack.data.model.quizTimeModel

data class PostQuizTimeRequest
    (
    val quiz_id: Int,
    val time_remaining: String,
    val question_id: Int
)
