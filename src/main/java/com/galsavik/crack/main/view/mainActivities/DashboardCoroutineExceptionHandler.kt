/*
 * Handles uncaught coroutine exceptions for DashboardActivity by calling its pref.hideProgress and
 * logging the localized message; the exception is neither rethrown nor shown to the user.
 */
package com.galsavik.crack.main.view.mainActivities

import android.util.Log
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

class DashboardCoroutineExceptionHandler(
    key: CoroutineExceptionHandler.Key,
    private val activity: DashboardActivity
) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {

    override fun handleException(context: CoroutineContext, exception: Throwable) {
        activity.pref.hideProgress()
        Log.e("CoroutineException", "Exception handled: ${exception.localizedMessage}")
    }
}
