/*
 * Identifies one question within one quiz by two integer ids.
 */
package com.galsavik.crack.data.model.quizTimeModel

data class GetQuizTimeRequest(
    val quiz_id : Int,
    val question_id: Int
)
