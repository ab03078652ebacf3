package com.galsavik.crack.main.model

/**
 * A question the user proposes, with its four options as in Question; answer is the number (1-4)
 * of the right option.
 */
data class QuestionSubmitDataModel(
    val question: String,
    val option_1: String,
    val option_2: String,
    val option_3: String,
    val option_4: String,
    val answer: Int
)
