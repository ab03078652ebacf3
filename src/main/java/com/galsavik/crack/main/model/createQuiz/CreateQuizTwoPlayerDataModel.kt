/*
 * Pairs a category id with an opponent user id in one data class value.
 */
package com.galsavik.crack.main.model.createQuiz

data class CreateQuizTwoPlayerDataModel(

    val category_id:Int,
    val opponent_user_id: Int
)
