/*
 * Holds one category's integer status, image URL and name, keyed by user and category ids.
 */
package com.galsavik.crack.data.model.statsIqModels

data class CategoryStatu(
    val category_id: Int,
    val image_url: String,
    val name: String,
    val status: Int,
    val user_id: Int
)
