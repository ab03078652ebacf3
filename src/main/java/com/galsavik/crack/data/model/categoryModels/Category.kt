package com.galsavik.crack.data.model.categoryModels

/**
 * class to represent a category
 *
 * @param id the ID of the category
 * @param status category status
 * @param name category name
 * @param image_url image
 * @param large_image_url large image
 *
 */
data class Category (
    val id: Int,
    val status: Int,
    val name: String,
    val image_url: String,
    val large_image_url: String
) {
    // Overrides the ToString method so that it returns the category name
    override fun toString(): String {
        // Anything that renders a Category through toString shows only its name, while equality
        // still compares all fields.
        return name
    }
}
