package com.galsavik.crack.data.model

/**
 * The answer to update-user-quiz-earn-points: the server's message.
 */
data class UpdateUserEarnPonintModel(
    val message: String
)
