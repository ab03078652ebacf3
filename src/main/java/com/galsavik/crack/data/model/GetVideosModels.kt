/*
 * Pairs an integer id with a type string and a link string.
 */
package com.galsavik.crack.data.model

data class GetVideosModels(
    val id: Int,
    val type: String,
    val link: String
)
