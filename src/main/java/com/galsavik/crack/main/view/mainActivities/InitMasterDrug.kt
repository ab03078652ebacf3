/*
 * Runs fetchMasterdrug; on any exception it hides progress through pref, then reports with
 * showMessageInternet.
 */
package com.galsavik.crack.main.view.mainActivities

import com.galsavik.crack.utils.showMessageInternet

internal suspend fun DrugStoreActivity.initMasterDrug() {
    try {
        fetchMasterdrug()
    } catch (e: Exception) {
        pref.hideProgress()
        showMessageInternet(this, e)
    }
}
