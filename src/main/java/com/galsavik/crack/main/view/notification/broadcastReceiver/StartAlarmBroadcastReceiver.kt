/*
 * Decides, on each alarm broadcast, whether to post the daily reminder and then whether to post a
 * daily bonus reminder, based on two stored preference values and today's day of week. Before each
 * display, the title and description are written into mutable companion fields, so a bonus message
 * replaces the daily text set earlier in the same call.
 */
package com.galsavik.crack.main.view.notification.broadcastReceiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.galsavik.crack.main.view.notification.NotificationHelper
import com.galsavik.crack.utils.PrefHelper

import java.util.Calendar

class StartAlarmBroadcastReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        // A null context skips everything, so no notification is posted.
        context?.let {
            val preferenceHelper = PrefHelper(context)
            // The daily reminder's title and text, in place of a bonus reminder's from an earlier alarm
            NOTIFICATION_TITLE = "It's Time to Boost Your DrugIQ"
            NOTIFICATION_DESCRIPTION = "Hello there!, Return to where you left off in the game."
            val calendar = Calendar.getInstance()
            // Calendar uses the device's default time zone, and DAY_OF_WEEK runs from SUNDAY (1)
            // to SATURDAY (7).
            val currentDayOfWeek = calendar[Calendar.DAY_OF_WEEK]
            // Type 1 shows every day, type 2 Monday to Friday, and type 3 only Saturday or Sunday;
            // any other value shows no daily reminder. For example, type 2 on a Saturday posts
            // nothing.
            when (preferenceHelper.dailyReminderType) {
                1 -> {
                    val notificationHelper = NotificationHelper()
                    notificationHelper.displayNotification(context)
                }
                2 -> {
                    if (currentDayOfWeek != Calendar.SATURDAY && currentDayOfWeek != Calendar.SUNDAY) {
                        val notificationHelper = NotificationHelper()
                        notificationHelper.displayNotification(context)
                    }
                }
                3 -> {
                    // Both branches post the same notification, so type 3 fires on either weekend
                    // day.
                    if (currentDayOfWeek == Calendar.SUNDAY) {
                        val notificationHelper = NotificationHelper()
                        notificationHelper.displayNotification(context)
                    } else if (currentDayOfWeek == Calendar.SATURDAY) {
                        val notificationHelper = NotificationHelper()
                        notificationHelper.displayNotification(context)
                    }
                }
            }
            // Only reminder type 4 shows the daily bonus reminder
            when (preferenceHelper.dailyBonusReminderType) {
                4 -> {
                    // Only the exact string "1" counts as claimed; any other returned value gets
                    // the bonus reminder.
                    if (preferenceHelper.isCurrentDayBonusClaim() != "1") {
                        // These are set before displayNotification is called. The companion keeps
                        // them until the next alarm sets the daily ones back.
                        NOTIFICATION_TITLE = "Collect Your Free, Daily Bonus"
                        NOTIFICATION_DESCRIPTION =
                            "Hello there, Please claim your bonus for today."
                        val notificationHelper = NotificationHelper()
                        notificationHelper.displayNotification(context)
                    }
                }
            }
        }
    }

    /**
     * These fields are shared by every receiver instance in the process, so one alarm's text stays
     * until another alarm overwrites it.
     */
    companion object {
        var NOTIFICATION_TITLE = "It's Time to Boost Your DrugIQ"
        var NOTIFICATION_DESCRIPTION = "Hello there!, Return to where you left off in the game."
        const val NOTIFICATION_CHANNEL = "alarm manager notification channel"
        const val NOTIFICATION_ID = 45678
        const val NOTIFICATION_CANCEL_BUTTON = "Ok"
    }

}
