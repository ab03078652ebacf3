package com.galsavik.crack.main.view.mainActivities

import com.galsavik.crack.utils.showMessageInternet

/**
 * Login failures go to showMessageInternet instead of reaching the caller.
 */
internal suspend fun DashboardActivity.loginWithAndroidDeviceIdOrReport() {
    try {
        loginWithAndroidDeviceIDApi()
    } catch (e: Exception) {
        showMessageInternet(this, e)
    }
}
