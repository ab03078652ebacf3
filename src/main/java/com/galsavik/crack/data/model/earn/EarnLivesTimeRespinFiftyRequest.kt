/*
 * Immutable value pairing an event string with an integer pills count.
 */
package com.galsavik.crack.data.model.earn

data class EarnLivesTimeRespinFiftyRequest(
    val event: String,
    val pills: Int
)
