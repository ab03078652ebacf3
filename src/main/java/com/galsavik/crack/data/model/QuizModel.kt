/*
 * Wraps one integer quiz_id, and data class equality compares only that id.
 */
package com.galsavik.crack.data.model

data class QuizModel(
    val quiz_id: Int
)
