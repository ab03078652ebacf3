package com.galsavik.crack.main.view.mainActivities

import androidx.lifecycle.Observer

// Adapts a function to a LiveData Observer; equality follows the wrapped function.
internal class DashboardObserver(
    private val function: (Any?) -> Unit
) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        function(value)
    }

    /**
     * Two wrappers of the same function are equal, consistent with hashCode, so hashed lookups
     * match.
     */
    override fun equals(other: Any?): Boolean =
        other is DashboardObserver && function == other.function

    override fun hashCode(): Int = function.hashCode()
}
