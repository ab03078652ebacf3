/*
 * Coroutine exception handler bound to StoryActivity and used as its myHandler: an exception that
 * reaches it hides the progress indicator through the activity's pref and logs the localized
 * message, without showing the user anything.
 */
package com.galsavik.crack.main.view.loginSignUpActivity

import android.util.Log
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

class StoryCoroutineExceptionHandler(
    key: CoroutineExceptionHandler.Key,
    private val activity: StoryActivity
) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {

    override fun handleException(context: CoroutineContext, exception: Throwable) {
        activity.pref.hideProgress()
        Log.e("CoroutineException", "Exception handled: ${exception.localizedMessage}")
    }
}
