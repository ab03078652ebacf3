/*
 * Delegates to checkProDailyBundleSubscriptionStatus; its exceptions reach the caller unchanged.
 */
package com.galsavik.crack.main.view.mainActivities

internal suspend fun DashboardActivity.checkProSubscriptionAfterSetup() {
    checkProDailyBundleSubscriptionStatus()
}
