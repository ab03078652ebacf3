/*
 * Reports the user's online status to a server from an Android service: status 1 when the service
 * is created and 0 when the app's task is removed, after which the service stops itself. onCreate
 * must run first, since it sets pref and myHandler, which both status calls use. On API 26 and
 * above, onCreate also creates a notification channel and moves the service to the foreground with
 * an ongoing notification. Failed requests and thrown errors are shown to the user, while uncaught
 * coroutine failures go to myHandler, which only logs them.
 */
package com.galsavik.crack.utils

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.IBinder
import android.util.Log
import androidx.core.app.NotificationCompat
import com.galsavik.crack.R
import com.galsavik.crack.main.model.OnlineStatusDataModel
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import org.json.JSONObject

class Myservice : Service() {
    /**
     * Set in onCreate; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var pref: PrefHelper
    lateinit var myHandler: CoroutineExceptionHandler

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onTaskRemoved(rootIntent: Intent?) {
        super.onTaskRemoved(rootIntent)
        if (isNetworkAvailable(this@Myservice)) {
            try {
                CoroutineScope(Dispatchers.Main).launch(myHandler) {
                    // The inner job is joined so that stopSelf runs only after the offline status
                    // call has finished.
                    val statusUpdate = CoroutineScope(Dispatchers.Main).launch(myHandler) {
                        hitOnlineStatusApi(0)
                    }
                    statusUpdate.join()
                    stopSelf()
                }
            } catch (e: Exception) {
                showMessageInternet(this@Myservice, e)
            }
        }
    }

    /**
     * Sends the status with a Bearer token read from pref. On a non-success response, the error
     * body is parsed as JSON and its "message" field is shown, except for 401 and 403, which show
     * nothing.
     */
    suspend fun hitOnlineStatusApi(status: Int) {
        try {
            val onlineStatusDataModel = OnlineStatusDataModel(status)
            val onlineResponse = RetrofitFactory.api.updateOnlineStatus("Bearer " + pref.authToken, onlineStatusDataModel)
            if (!onlineResponse.isSuccessful) {
                val obj = JSONObject(onlineResponse.errorBody()?.string())
                if (onlineResponse.code() == 401 || onlineResponse.code() == 403) {
                } else {
                    showToasts(this@Myservice, obj.getString("message"))
                }

            }
        } catch (e: Exception) {
            showMessageInternet(this@Myservice, e)
        }
    }


    override fun onCreate() {
        super.onCreate()
        pref = PrefHelper(this)

        // Logs only, so a failed status coroutine ends without a retry or a message to the user.
        myHandler = object : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
            override fun handleException(context: CoroutineContext, exception: Throwable) {
                // Handle the coroutine exception
                Log.e("CoroutineException", "Exception handled: ${exception.localizedMessage}")
            }
        }

        try {
            // Channels and the foreground start from O (API 26) on.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                createNotificationChanel()
            }
        } catch (e: Exception) {
            showMessageInternet(this@Myservice, e)
        }
        // Without a network the online status is not sent at all.
        if (isNetworkAvailable(this@Myservice)) {
            try {
                CoroutineScope(Dispatchers.Main).launch(myHandler) {
                    hitOnlineStatusApi(1)
                }
            } catch (e: Exception) {
                showMessageInternet(this@Myservice, e)
            }
        }
    }


    private fun createNotificationChanel() {
        val chanelId = ConstantUtils.CHANNEL_ID
        val channel =
            NotificationChannel(
                chanelId,
                "Pharmacy Crack",
                NotificationManager.IMPORTANCE_DEFAULT,
            ).apply {
                // Private visibility hides the notification's content on a secure lock screen.
                lockscreenVisibility = Notification.VISIBILITY_PRIVATE
            }
        val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        manager.createNotificationChannel(channel)
        val notification: Notification = NotificationCompat.Builder(this, chanelId)
            .setSmallIcon(R.mipmap.app_icon)
            .setOngoing(true)
            .setContentTitle("App is running")
            .setPriority(NotificationCompat.PRIORITY_MIN)
            .setCategory(Notification.CATEGORY_SERVICE)
            .build()
        // Foreground start happens only here, so it is tied to the API 26 check in onCreate.
        startForeground(ConstantUtils.NOTIFICATION_ID_ONLINE, notification)

    }
}
