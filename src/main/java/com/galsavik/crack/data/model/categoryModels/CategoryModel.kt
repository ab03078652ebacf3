/*
 * Same fields as Category, but keeps the data-class toString instead of returning only the name.
 */
package com.galsavik.crack.data.model.categoryModels

data class CategoryModel (
    val id: Int,
    val status: Int,
    val name: String,
    val image_url: String,
    val large_image_url: String
)
