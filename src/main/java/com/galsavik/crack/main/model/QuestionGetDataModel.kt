/*
 * Data class of two mutable Int ids, category_id and quiz_id. The generated equals compares both
 * ids together.
 */
package com.galsavik.crack.main.model

data class QuestionGetDataModel(
    var category_id: Int,
    var quiz_id: Int

)
