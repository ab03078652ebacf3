/*
 * Dismisses the alarm notification through NotificationHelper when its broadcast arrives; a null
 * context throws at the !! assertion.
 */
package com.galsavik.crack.main.view.notification.broadcastReceiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.galsavik.crack.main.view.notification.NotificationHelper

class StopAlarmBroadcastReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        NotificationHelper().dismissNotification(context!!)
    }

}
