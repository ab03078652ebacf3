/*
 * Registers the application as a process-lifecycle observer and, on each foreground start with a
 * network available, sends an online status of 1 to a remote API using the stored bearer token.
 * onCreate sets the context and creates the preference helper that the foreground handler later
 * reads.
 */
package com.galsavik.crack.utils

import android.app.Application
import android.content.Context
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import com.galsavik.crack.main.model.OnlineStatusDataModel
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

open class App : Application(), LifecycleObserver {
    private var appContext: Context? = null
    lateinit var pref: PrefHelper

    var wasInBackground = false

    override fun onCreate() {
        super.onCreate()
        appContext = this
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
        // The lateinit pref must be set before any ON_START handling reads it, or an access
        // throws.
        pref = PrefHelper(appContext as App)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onMoveToForeground() {
        // Set to true on every ON_START, including the first, and never reset here.
        wasInBackground = true
        if (appContext!=null)
        {
            if(isNetworkAvailable(appContext!!)){
                try {
                    hitOnlineStatusApi(1)
                } catch (e  : Exception){
                    pref.hideProgress()
                    showMessageInternet(this,e)
                }
            }
        }
    }

    private fun hitOnlineStatusApi(status: Int) {
        // Runs on the main dispatcher; the handler passes only Exception subclasses to
        // showMessageInternet.
        CoroutineScope(Dispatchers.Main).launch(CoroutineExceptionHandler { _, e -> (e as? Exception)?.let { showMessageInternet(this, it) } }) {
            val model = OnlineStatusDataModel(status)
            val response = RetrofitFactory.api.updateOnlineStatus(
                "Bearer ${pref.authToken}",model)
            response.isSuccessful
        }
       
    }

}
