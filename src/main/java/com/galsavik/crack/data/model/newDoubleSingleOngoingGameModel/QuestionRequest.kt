/*
 * Carries quiz, category and level numbers as mutable integers.
 */
package com.galsavik.crack.data.model.newDoubleSingleOngoingGameModel

data class QuestionRequest(
    var quiz_id: Int,
    var category_id: Int,
    var level_no: Int,
)
