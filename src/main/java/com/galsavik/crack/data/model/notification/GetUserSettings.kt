/*
 * Holds two Int settings, defaulting to 1 and 0, and a DailyData list.
 */
package com.galsavik.crack.data.model.notification

data class GetUserSettings(
    val is_notification: Int = 1,
    val is_notification_for_friend: Int = 0,
    val data: ArrayList<DailyData> = arrayListOf(),
)
