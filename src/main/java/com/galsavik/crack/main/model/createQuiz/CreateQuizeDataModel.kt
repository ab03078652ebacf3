/*
 * Wraps a single category id in a data class value with generated equality.
 */
package com.galsavik.crack.main.model.createQuiz

data class CreateQuizeDataModel(
    val category_id: Int
)
