/*
 * Immutable value pairing an integer earning amount with an event string.
 */
package com.galsavik.crack.data.model.earn

data class EarnPillsRequest(
    val earning: Int,
    val event: String
)
