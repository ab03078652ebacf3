/*
 * Holds the quiz, question and answer ids as reassignable Int properties.
 */
package com.galsavik.crack.main.model

data class UpdateSinglePlayerDataModel(
    var quiz_id: Int,
    var question_id: Int,
    var answer: Int
)
