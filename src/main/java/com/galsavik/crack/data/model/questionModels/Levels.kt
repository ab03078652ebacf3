/*
 * Holds a level number, its questions as a String, and a replaceable list of Question objects.
 */
package com.galsavik.crack.data.model.questionModels

data class Levels(val level_no: Int, val questions: String, var questList: List<Question>)
