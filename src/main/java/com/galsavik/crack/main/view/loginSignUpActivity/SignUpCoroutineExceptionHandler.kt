/*
 * Coroutine exception handler for SignUpActivity: an uncaught exception in a coroutine launched
 * with it hides the activity's progress indicator through pref and logs the localized message
 * under the CoroutineException tag.
 */
package com.galsavik.crack.main.view.loginSignUpActivity

import android.util.Log
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

class SignUpCoroutineExceptionHandler(
    key: CoroutineExceptionHandler.Key,
    private val activity: SignUpActivity
) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {

    override fun handleException(context: CoroutineContext, exception: Throwable) {
        activity.pref.hideProgress()
        Log.e("CoroutineException", "Exception handled: ${exception.localizedMessage}")
    }
}
