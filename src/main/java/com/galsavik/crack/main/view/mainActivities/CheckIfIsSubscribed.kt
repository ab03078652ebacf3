/*
 * Runs UserIsSubscribed and sends any exception to showMessageInternet instead of the caller.
 */
package com.galsavik.crack.main.view.mainActivities

import com.galsavik.crack.utils.showMessageInternet

internal suspend fun DashboardActivity.checkIfIsSubscribed() {
    try {
        UserIsSubscribed()
    } catch (e: Exception) {
        showMessageInternet(this, e)
    }
}
