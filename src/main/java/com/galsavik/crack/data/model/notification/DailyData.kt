/*
 * Pairs a notification type with its daily data; both default to empty text.
 */
package com.galsavik.crack.data.model.notification

data class DailyData(
    var notification_type: String = "",
    var daily_data: String = ""
)
