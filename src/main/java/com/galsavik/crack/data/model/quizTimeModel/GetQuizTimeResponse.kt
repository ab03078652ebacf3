/*
 * Holds the remaining time as text, plus an integer total_quiz_time_stop value.
 */
package com.galsavik.crack.data.model.quizTimeModel

data class GetQuizTimeResponse(
    val time_remaining: String,
    val total_quiz_time_stop: Int
)
