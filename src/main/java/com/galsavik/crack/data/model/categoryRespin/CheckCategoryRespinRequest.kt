/*
 * Holds the category id and quiz id sent together in one respin check.
 */
package com.galsavik.crack.data.model.categoryRespin

data class CheckCategoryRespinRequest(
    val category_id: Int,
    val quiz_id: Int
)
