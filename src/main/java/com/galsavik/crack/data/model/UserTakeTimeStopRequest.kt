/*
 * Identifies a quiz, a question and a category by id for a time-stop request.
 */
package com.galsavik.crack.data.model

data class UserTakeTimeStopRequest(
    val quiz_id: Int,
    val question_id: Int,
    val category_id: Int,
)
