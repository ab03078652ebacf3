/*
 * Pairs a quiz id with a type string and an integer quantity, all of which are required and
 * non-null.
 */
package com.galsavik.crack.data.model.quizLink

data class UpdateQuizUserRequest
    (
        val quiz_id: Int,
        val type: String,
        val quantity : Int
    )
