/*
 * Wraps a single reminder time as text, which defaults to empty.
 */
package com.galsavik.crack.data.model.notification

data class ReminderTime(
    var time: String = ""
)
