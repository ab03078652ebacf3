/*
 * Pairs a quiz id with an integer quiz_completed value for that quiz.
 */
package com.galsavik.crack.data.model

data class QuizCompleteStatusRequest(
    val quiz_id: Int,
    val quiz_completed: Int
)
