/*
 * Groups three integer scores and an integer opponent completion value for a quiz.
 */
package com.galsavik.crack.data.model.score

data class QuizScoreResponse(
    val user1_score: Int,
    val opponent_score: Int,
    val user_score: Int,
    val opponent_is_completed: Int,
)
