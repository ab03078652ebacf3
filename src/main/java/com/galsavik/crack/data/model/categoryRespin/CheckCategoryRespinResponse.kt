/*
 * Carries the single integer status returned for a category respin check.
 */
package com.galsavik.crack.data.model.categoryRespin

data class CheckCategoryRespinResponse(
    val is_status: Int
)
