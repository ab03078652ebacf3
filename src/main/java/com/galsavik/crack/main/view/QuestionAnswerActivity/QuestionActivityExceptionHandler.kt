/*
 * Coroutine exception handler bound to a QuestionActivity: on an uncaught exception it hides the
 * activity's progress indicator and logs the exception's localized message under the tag
 * CoroutineException.
 */
package com.galsavik.crack.main.view.QuestionAnswerActivity

import android.util.Log

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineExceptionHandler

internal class QuestionActivityExceptionHandler(key: CoroutineExceptionHandler.Key, private val activity: QuestionActivity) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {

    override fun handleException(context: CoroutineContext, exception: Throwable) {

        activity.pref.hideProgress()
        Log.e("CoroutineException", "Exception handled: " + exception.localizedMessage)

    }

}
