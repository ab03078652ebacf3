/*
 * Coroutine exception handler for DrugStoreActivity: a failed coroutine triggers pref.hideProgress
 * and a log line with the localized message, and nothing is rethrown or shown to the user.
 */
package com.galsavik.crack.main.view.mainActivities

import android.util.Log
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

class DrugStoreCoroutineExceptionHandler(
    key: CoroutineExceptionHandler.Key,
    private val activity: DrugStoreActivity
) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {

    override fun handleException(context: CoroutineContext, exception: Throwable) {
        activity.pref.hideProgress()
        Log.e("CoroutineException", "Exception handled: ${exception.localizedMessage}")
    }
}
