package com.galsavik.crack.main.model

/**
 * A report on one question of a quiz, with the user's reason.
 */
data class ReportQuestionDataModel(
    val quiz_id: Int,
    val question_id: Int,
    val message: String
)
