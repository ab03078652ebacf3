/*
 * Holds a quiz id and a category id together as one immutable value.
 */
package com.galsavik.crack.main.model.createQuiz

data class CreateQuizOppponentDataModel(

    val quiz_id: Int,
    val category_id:Int

)
