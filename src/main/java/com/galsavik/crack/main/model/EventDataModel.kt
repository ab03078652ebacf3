/*
 * Immutable data class wrapping a single event string, so the generated equals compares only that
 * string.
 */
package com.galsavik.crack.main.model

data class EventDataModel(
    val event: String,
)
