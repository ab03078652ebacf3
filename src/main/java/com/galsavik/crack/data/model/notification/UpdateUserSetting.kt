/*
 * Holds a user's notification settings in mutable fields; by default notifications are on (1),
 * friend notifications off (0), and both lists empty.
 */
package com.galsavik.crack.data.model.notification

data class UpdateUserSetting(
    var is_notification:Int=1,
    var is_notification_for_friend:Int=0,
    var notification_type:String="",
    var daily_bonus_notification_type:String="",
    var daily_data: ArrayList<ReminderTime> = ArrayList(),
    var daily_bonus: ArrayList<ReminderTime> = ArrayList()
)
