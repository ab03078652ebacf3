package com.galsavik.crack.utils

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import androidx.lifecycle.LiveData

/**
 * Connectivity as LiveData: true while a network is connected. It follows the system's
 * connectivity broadcasts while it has an active observer, and starts from the current state.
 */
class NetworkConnectivity(private val application: Application) : LiveData<Boolean>() {

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            update()
        }
    }

    private fun update() {
        val connected = isNetworkAvailable(application)
        if (value != connected) value = connected
    }

    override fun onActive() {
        update()
        @Suppress("DEPRECATION")
        application.registerReceiver(receiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
    }

    override fun onInactive() {
        application.unregisterReceiver(receiver)
    }
}
