/*
 * Carries a quiz id and an integer trigger value for a score request.
 */
package com.galsavik.crack.data.model.score

data class QuizScoreRequest(
    val quiz_id: Int,
    val is_notification_trigger: Int
)
