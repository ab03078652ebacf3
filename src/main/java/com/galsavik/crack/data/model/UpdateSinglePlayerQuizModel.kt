package com.galsavik.crack.data.model

/**
 * Holds one integer is_correct value, and as a data class it compares by value.
 */
data class UpdateSinglePlayerQuizModel(
    val is_correct: Int
)
