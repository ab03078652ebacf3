/*
 * Wraps one question id that can be null, so readers must handle its absence.
 */
package com.galsavik.crack.data.model.questionModels

data class LastQuestionIdModel(val question_id: Int?)
