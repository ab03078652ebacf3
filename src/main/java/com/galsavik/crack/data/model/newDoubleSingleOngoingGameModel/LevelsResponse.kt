/*
 * Pairs a mutable level number with its questions, kept as a String and a Question list.
 */
package com.galsavik.crack.data.model.newDoubleSingleOngoingGameModel

import com.galsavik.crack.data.model.questionModels.Question

data class LevelsResponse(
    var level_no: Int,
    var questions: String,
    var questList: List<Question>,
)
