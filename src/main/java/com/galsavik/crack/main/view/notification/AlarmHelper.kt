package com.galsavik.crack.main.view.notification

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import com.galsavik.crack.main.view.notification.broadcastReceiver.StartAlarmBroadcastReceiver
import java.util.Calendar

@Suppress("IMPLICIT_CAST_TO_ANY")
class AlarmHelper(var pendingIntentId:Int) {

    fun StartAlarmManager(context: Context, seconds: Long) {
        // Any alarm already set for this pendingIntentId is cancelled first, so repeated calls
        // leave one schedule per id.
        stopAlarmManager(context)

        val alarmManager = (context.getSystemService(Context.ALARM_SERVICE)) as AlarmManager
        val pendingIntent = CreatePendingIntent(context)

        // RTC_WAKEUP uses wall-clock time and wakes the device. The first alarm fires at the
        // computed time and then about once a day; the system may shift inexact repeats.
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP,ConvertInputTimerToMilliseconds(seconds), AlarmManager.INTERVAL_DAY, pendingIntent)

    }

    // Convert the given seconds value into a wall-clock time in milliseconds
    private fun ConvertInputTimerToMilliseconds(seconds: Long): Long {
        // Set the time we want to wakeup
        val alarmStartTime = Calendar.getInstance()

        // The seconds are added to now: at 10:20:15, an input of 90 gives 10:21:45.
        alarmStartTime.add(Calendar.SECOND, seconds.toInt())


        return alarmStartTime.getTimeInMillis()
    }

    private fun CreatePendingIntent(context: Context): PendingIntent {
        // The same id and receiver give the same PendingIntent, so stopAlarmManager cancels what
        // StartAlarmManager scheduled. An explicit mutability flag is required on newer Android
        // releases.
        val intent = Intent(context, StartAlarmBroadcastReceiver::class.java)
        // Update current pending Intent if it exists with new data
        return PendingIntent.getBroadcast(context,pendingIntentId, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE )
    }

    fun stopAlarmManager(context: Context)
    {
        val alarmManager = (context.getSystemService(Context.ALARM_SERVICE)) as AlarmManager
        alarmManager.cancel(CreatePendingIntent(context))
    }

    companion object {
        private const val PENDING_INTENT_IDENTIFIER = 567
    }
}
