/*
 * Wraps a Kotlin function as a lifecycle Observer; equality and hash code follow the wrapped
 * function, so two adapters around the same function count as the same observer.
 */
package com.galsavik.crack.main.view.QuestionAnswerActivity

import androidx.lifecycle.Observer

import kotlin.jvm.internal.FunctionAdapter

internal class QuestionActivityObserverAdapter(private val function:Function1<Any?,Unit>) : Observer<Any?>, FunctionAdapter {
    override fun equals(other: Any?): Boolean =
        other is Observer<*> && other is kotlin.jvm.internal.FunctionAdapter &&
                functionDelegate == other.functionDelegate

    override fun getFunctionDelegate(): kotlin.Function<*> = function

    override fun hashCode(): Int = functionDelegate.hashCode()

    override fun onChanged(t: Any?) =
        function.invoke(t)
}
