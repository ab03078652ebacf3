/*
 * Holds a single is_status value, typed Int rather than Boolean.
 */
package com.galsavik.crack.data.model

data class CheckCategoryRespinModel(
    val is_status: Int
)
