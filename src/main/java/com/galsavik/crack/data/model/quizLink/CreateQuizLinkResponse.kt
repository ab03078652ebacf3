/*
 * Holds only a quiz id; equality and copies of the data class depend on that one value.
 */
package com.galsavik.crack.data.model.quizLink

data class CreateQuizLinkResponse (
    val quiz_id : Int,
    )
