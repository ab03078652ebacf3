package com.galsavik.crack.main.model

/**
 * The text typed to find an opponent by username.
 */
data class SearchDataModel(
    val username: String,
)
