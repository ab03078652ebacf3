/*
 * Bundles a mutable ArrayList of Levels with nullable question id, level number and is_respin
 * values.
 */
package com.galsavik.crack.data.model.questionModels

data class QuestionModel(val levels: ArrayList<Levels>, val questionId: Int?, val levelNo: Int?, val is_respin: Int?)
