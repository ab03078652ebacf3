/*
 * Shows the tutorial screen, adds one to the stored tutorial count each time the screen is
 * created, and lets the Let's Go button move on to the dashboard.
 */
package com.galsavik.crack.main.view.SettingActivities

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.galsavik.crack.R
import com.galsavik.crack.main.view.mainActivities.DashboardActivity
import com.galsavik.crack.utils.PrefHelper
import com.galsavik.crack.utils.setFullScreen
import com.galsavik.crack.utils.viewUtils.RegularTextView

class TutorialScreenActivity : AppCompatActivity() {
    lateinit var pref: PrefHelper

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setFullScreen(this)
        setContentView(R.layout.activity_tutorial_screen)
        pref = PrefHelper(this)
        // Once shown, the story's Skip leads straight to the dashboard.
        pref.tutorialCount = pref.getTutorialCount() + 1
        // finishAffinity closes this screen and every activity below it in the task, so back from
        // the dashboard leaves the app instead of returning here.
        findViewById<RegularTextView>(R.id.txtLetsGo).setOnClickListener {
            startActivity(Intent(this, DashboardActivity::class.java))
            finishAffinity()
        }
    }
}
