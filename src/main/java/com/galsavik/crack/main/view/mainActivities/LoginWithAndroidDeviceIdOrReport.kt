package com.galsavik.crack.main.view.mainActivities

import com.galsavik.crack.utils.showMessageInternet
import kotlinx.coroutines.CancellationException

/**
 * Login failures go to showMessageInternet instead of reaching the caller; a cancellation is
 * passed on.
 */
internal suspend fun DashboardActivity.loginWithAndroidDeviceIdOrReport() {
    try {
        loginWithAndroidDeviceIDApi()
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        showMessageInternet(this, e)
    }
}
