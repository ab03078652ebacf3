/*
 * Wraps a single integer quiz_id in its own immutable type.
 */
package com.galsavik.crack.data.model

data class TotalUsedCategoryRequest(
    val quiz_id: Int
)
