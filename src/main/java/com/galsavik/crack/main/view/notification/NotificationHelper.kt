/*
 * Both methods are stateless. displayNotification creates the channel when the platform has
 * channels, builds a tap intent to the splash screen and an "Ok" broadcast intent, and posts under
 * one fixed id. dismissNotification cancels that same id, so it removes whatever
 * displayNotification last posted.
 */
package com.galsavik.crack.main.view.notification

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat

import com.galsavik.crack.R
import com.galsavik.crack.main.view.notification.broadcastReceiver.StartAlarmBroadcastReceiver
import com.galsavik.crack.main.view.notification.broadcastReceiver.StopAlarmBroadcastReceiver
import com.galsavik.crack.main.view.splashActivities.SplashActivity1

/**
 * Posts and removes the reminder that StartAlarmBroadcastReceiver raises, with the title, text,
 * channel, id and "Ok" action named in its companion. "Ok" reaches StopAlarmBroadcastReceiver.
 */
class NotificationHelper {

    fun displayNotification(context: Context) {
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Channels exist only from Android O. Creating a channel that already exists with the same
        // values does nothing, so calling this on every post is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(
                NotificationChannel(
                    StartAlarmBroadcastReceiver.NOTIFICATION_CHANNEL,
                    "Pharmacy Crack",
                    NotificationManager.IMPORTANCE_HIGH
                )
            )
        }
        // FLAG_IMMUTABLE is needed when targeting Android 12 or later. Both intents use request
        // code 0, but one is an activity intent and the other a broadcast, so they do not replace
        // each other.
        val flags = PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        val open = PendingIntent.getActivity(
            context, 0, Intent(context, SplashActivity1::class.java), flags
        )
        val stop = PendingIntent.getBroadcast(
            context, 0, Intent(context, StopAlarmBroadcastReceiver::class.java), flags
        )
        // Auto-cancel removes the notification when its body is tapped. The "Ok" action goes to
        // StopAlarmBroadcastReceiver instead.
        val notification =
            NotificationCompat.Builder(context, StartAlarmBroadcastReceiver.NOTIFICATION_CHANNEL)
                .setSmallIcon(R.mipmap.app_icon)
                .setContentTitle(StartAlarmBroadcastReceiver.NOTIFICATION_TITLE)
                .setContentText(StartAlarmBroadcastReceiver.NOTIFICATION_DESCRIPTION)
                .setContentIntent(open)
                .setAutoCancel(true)
                .addAction(0, StartAlarmBroadcastReceiver.NOTIFICATION_CANCEL_BUTTON, stop)
                .build()
        // A fixed id means a new reminder replaces the previous one rather than stacking.
        manager.notify(StartAlarmBroadcastReceiver.NOTIFICATION_ID, notification)
    }

    /**
     * Uses the same id as displayNotification, so nothing else is touched.
     */
    fun dismissNotification(context: Context) {
        NotificationManagerCompat.from(context).cancel(StartAlarmBroadcastReceiver.NOTIFICATION_ID)
    }
}
