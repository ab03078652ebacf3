/*
 * Records a start time and an end time, both as strings, for one question of one quiz.
 */
package com.galsavik.crack.data.model.quizTimeModel

data class UpdateTimePerQuesRequest(
    val quiz_id: Int,
    val question_id: Int,
    val start_time: String,
    val end_time: String
)
