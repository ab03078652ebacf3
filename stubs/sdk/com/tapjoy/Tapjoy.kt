// Stand-in for the Tapjoy SDK (com.tapjoy), which the registry does not serve; not the real SDK.
// Only the members the app calls. connect() always succeeds (on the main thread). The offerwall
// (TJPlacement) offers one offer; once it is completed and the page closed, the amount is added to
// the currency balance and reported to the earned-currency listener, as Tapjoy reports an offer's
// currency when the user comes back from it.
package com.tapjoy

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import java.lang.ref.WeakReference
import java.util.Hashtable

object Tapjoy {
    internal val mainHandler = Handler(Looper.getMainLooper())
    private var connected = false

    // The resumed activity, on which a placement's content is shown.
    internal var resumedActivity: WeakReference<Activity>? = null
    private val activityTracker = object : Application.ActivityLifecycleCallbacks {
        override fun onActivityResumed(activity: Activity) {
            resumedActivity = WeakReference(activity)
        }
        override fun onActivityPaused(activity: Activity) {
            if (resumedActivity?.get() === activity) resumedActivity = null
        }
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
        override fun onActivityStarted(activity: Activity) {}
        override fun onActivityStopped(activity: Activity) {}
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        override fun onActivityDestroyed(activity: Activity) {}
    }

    @JvmStatic
    fun connect(context: Context, sdkKey: String, connectFlags: Hashtable<String, Any>, listener: TJConnectListener) {
        val application = context.applicationContext as Application
        application.unregisterActivityLifecycleCallbacks(activityTracker)
        application.registerActivityLifecycleCallbacks(activityTracker)
        mainHandler.post {
            connected = true
            listener.onConnectSuccess()
        }
    }

    @JvmStatic
    fun isConnected() = connected

    // The stand-in writes no log of its own.
    @JvmStatic
    fun setDebugEnabled(enable: Boolean) {}

    @JvmStatic
    fun getPlacement(placementName: String, listener: TJPlacementListener) = TJPlacement(placementName, listener)

    @JvmStatic
    fun getCurrencyBalance(listener: TJGetCurrencyBalanceListener) {
        mainHandler.post {
            if (connected) listener.onGetCurrencyBalanceResponse(CURRENCY, balance)
            else listener.onGetCurrencyBalanceResponseFailure("Tapjoy is not connected")
        }
    }

    // The currency of the stand-in's offerwall and what its one offer earns.
    internal const val CURRENCY = "Pills"
    internal const val OFFER_AMOUNT = 50
    private var balance = 0
    private var earnedListener: TJEarnedCurrencyListener? = null

    @JvmStatic
    fun setEarnedCurrencyListener(listener: TJEarnedCurrencyListener) {
        earnedListener = listener
    }

    /** A completed offer's currency: added to the balance, then reported to the earned-currency listener. */
    internal fun earn(amount: Int) {
        balance += amount
        mainHandler.post { earnedListener?.onEarnedCurrency(CURRENCY, amount) }
    }
}

abstract class TJConnectListener {
    abstract fun onConnectSuccess()
    abstract fun onConnectFailure()
}

interface TJGetCurrencyBalanceListener {
    fun onGetCurrencyBalanceResponse(currencyName: String?, balance: Int)
    fun onGetCurrencyBalanceResponseFailure(error: String?)
}

fun interface TJEarnedCurrencyListener {
    fun onEarnedCurrency(currencyName: String, amount: Int)
}

class TJError(val code: Int, val message: String)

// A purchase or reward request of a placement's content; the stand-in's content makes none.
interface TJActionRequest
