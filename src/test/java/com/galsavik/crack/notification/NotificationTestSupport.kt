package com.galsavik.crack.notification

import android.app.AlarmManager
import android.app.NotificationManager
import com.galsavik.crack.app
import org.robolectric.Shadows.shadowOf

/** The alarms set on the device. */
internal fun alarms() = shadowOf(app.getSystemService(AlarmManager::class.java))

internal val notificationManager get() = app.getSystemService(NotificationManager::class.java)

/** The notifications posted on the device. */
internal fun notifications() = shadowOf(notificationManager)
