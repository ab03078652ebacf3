/*
 * Pairs a quiz link string with the integer id of the quiz it belongs to.
 */
package com.galsavik.crack.data.model.quizLink

data class UpdateQuizLinkRequest
    (
    val quiz_link: String,
    val quiz_id : Int
)
