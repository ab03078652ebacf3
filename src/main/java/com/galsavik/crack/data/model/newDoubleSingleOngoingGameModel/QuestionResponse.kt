/*
 * Carries a mutable list of Levels, nullable question_id and is_respin, and a non-null maxLevel.
 */
package com.galsavik.crack.data.model.newDoubleSingleOngoingGameModel

import com.galsavik.crack.data.model.questionModels.Levels

data class QuestionResponse(
    val levels: ArrayList<Levels>,
    var question_id: Int?,
    var is_respin: Int?,
    var maxLevel: Int,


    )
