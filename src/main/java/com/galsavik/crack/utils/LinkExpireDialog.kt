package com.galsavik.crack.utils

import android.app.Activity
import android.content.Intent
import com.galsavik.crack.main.view.mainActivities.DashboardActivity

/** The quiz link has expired: OK leaves the quiz for the dashboard, as the time-expiry dialog does. */
fun showLinkExpireDialog(activity: Activity, msg: String) {
    activity.messageDialog(msg) {
        activity.startActivity(Intent(activity, DashboardActivity::class.java))
        activity.finishAffinity()
    }
}
