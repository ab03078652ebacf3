/*
 * Drives the daily and daily-bonus reminders through AlarmHelper, the shadow alarm manager and
 * StartAlarmBroadcastReceiver, then reads the outcome from the notification manager. fire() takes
 * the single scheduled alarm, fires it and idles the main looper, so the receiver's work is done
 * before the asserts run. Because a repeating alarm is set again, fire() can be called several
 * times in one test. PrefHelper's reminder types and the bonus-claim flag decide which title is
 * posted, or whether anything is. Two tests change the default time zone to pin the hour or the
 * weekday, and put the old zone back in finally.
 */
package com.galsavik.crack.notification

import android.app.Notification
import android.content.Intent
import android.os.Looper
import com.galsavik.crack.app
import com.galsavik.crack.logIn
import com.galsavik.crack.main.view.notification.AlarmHelper
import com.galsavik.crack.main.view.notification.TimeConverter
import com.galsavik.crack.main.view.notification.broadcastReceiver.StartAlarmBroadcastReceiver
import com.galsavik.crack.stubServer
import com.galsavik.crack.utils.PrefHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.Calendar
import java.util.SimpleTimeZone
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class ReminderAlarmTest {
    /**
     * A getter, so each use makes a fresh PrefHelper on app rather than keeping one across the
     * test.
     */
    private val pref get() = PrefHelper(app)
    private val id = StartAlarmBroadcastReceiver.NOTIFICATION_ID

    @Before
    fun setUp() {
        stubServer.reset()
        logIn()
    }

    /** The system fires the one alarm set (a repeating alarm is set again for the next day). */
    private fun fire() {
        // single() fails the test if the step before left no alarm, or more than one.
        alarms().fireAlarm(alarms().scheduledAlarms.single())
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun title() = notifications().getNotification(id)?.extras?.getString(Notification.EXTRA_TITLE)

    @Test
    fun anAlarmPostsTheReminderAndOkDismissesIt() {
        // Type 1 posts on every day of the week, as the last test checks, so this fire does not
        // depend on today's weekday.
        pref.setDailyReminderType(1)
        // as NotificationActivity.createReminders sets a daily reminder at 8:00
        AlarmHelper(10).StartAlarmManager(app, TimeConverter(app).toSeconds(8, 0, 0))
        fire()
        val reminder = notifications().getNotification(id)
        assertEquals("It's Time to Boost Your DrugIQ", title())
        assertEquals(StartAlarmBroadcastReceiver.NOTIFICATION_CHANNEL, reminder.channelId)
        val ok = reminder.actions.single()
        assertEquals("Ok", ok.title)
        // Sending the action's PendingIntent and then idling lets the dismissal run, so the null
        // check that follows sees its effect.
        ok.actionIntent.send()
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(notifications().getNotification(id))

        // the daily-bonus reminder, while today's bonus is unclaimed
        pref.setDailyReminderType(0)
        pref.setDailyBonusReminderType(4)
        pref.setCurrentDayBonusClaim("0")
        fire()
        assertEquals("Collect Your Free, Daily Bonus", title())
        // Cleared first, so the size check after the next fire counts only what that alarm posts;
        // with the bonus claimed ("1") it posts nothing.
        notificationManager.cancelAll()
        pref.setCurrentDayBonusClaim("1")
        fire()
        assertEquals(0, notifications().size())
    }

    @Test
    fun aDailyReminderAfterABonusReminderHasTheDailyText() {
        pref.setDailyBonusReminderType(4)
        pref.setCurrentDayBonusClaim("0")
        AlarmHelper(10).StartAlarmManager(app, TimeConverter(app).toSeconds(8, 0, 0))
        fire()
        assertEquals("Collect Your Free, Daily Bonus", title())
        // Both reminders use the same notification id, so the second fire replaces the bonus one;
        // the text is checked as well as the title to show no bonus wording is left.
        pref.setDailyBonusReminderType(0)
        pref.setDailyReminderType(1)
        fire()
        assertEquals("It's Time to Boost Your DrugIQ", title())
        assertEquals("Hello there!, Return to where you left off in the game.",
            notifications().getNotification(id).extras.getString(Notification.EXTRA_TEXT))
    }

    @Test
    fun aReminderLaterTodayIsSetForTodayWhileTheBonusIsUnclaimed() {
        val zone = TimeZone.getDefault()
        try {
            // a zone where it is now noon, so that 14:00 is later today
            TimeZone.setDefault(SimpleTimeZone((12 - Calendar.getInstance(TimeZone.getTimeZone("UTC"))[Calendar.HOUR_OF_DAY]) * 3_600_000, "noon"))
            pref.setDailyBonusReminderType(4)
            pref.setCurrentDayBonusClaim("0")
            val seconds = TimeConverter(app).toSeconds(14, 0, 0)
            // From 12:mm, today's 14:00 is at most 7,200 s away, while tomorrow's would be over
            // 86,400 s, so the bound shows today was chosen.
            assertTrue("$seconds s", seconds in 1..7200)
        } finally {
            TimeZone.setDefault(zone)
        }
    }

    @Test
    fun theReminderShowsOnTheDaysItsTypeAllows() {
        val zone = TimeZone.getDefault()
        try {
            for (shift in 0..6) {
                // moves the local date on by [shift] days, so the week's seven days all come up
                TimeZone.setDefault(SimpleTimeZone(shift * 86_400_000, "shift$shift"))
                // Read after the zone change, so weekend refers to the same shifted date the
                // receiver sees.
                val weekend = Calendar.getInstance()[Calendar.DAY_OF_WEEK] in listOf(Calendar.SATURDAY, Calendar.SUNDAY)
                // Each pair is a reminder type and whether it should post on this date: 1 on every
                // day, 2 only on weekdays, 3 only at the weekend.
                for ((type, shows) in listOf(1 to true, 2 to !weekend, 3 to weekend)) {
                    pref.setDailyReminderType(type)
                    // Cleared on each pass, so size() counts only what this one receiver call
                    // posts.
                    notificationManager.cancelAll()
                    // The receiver is called directly, with no alarm set, so only its day rule is
                    // under test.
                    StartAlarmBroadcastReceiver().onReceive(app, Intent(app, StartAlarmBroadcastReceiver::class.java))
                    assertEquals("type $type, weekend=$weekend", if (shows) 1 else 0, notifications().size())
                }
            }
        } finally {
            TimeZone.setDefault(zone)
        }
    }
}
