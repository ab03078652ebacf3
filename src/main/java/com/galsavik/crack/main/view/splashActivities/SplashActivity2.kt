/*
 * Shows a second splash screen for six seconds, then opens login when no auth token is stored, or
 * the dashboard otherwise. Both routes call finishAffinity, so no splash screen stays behind the
 * new screen.
 */
package com.galsavik.crack.main.view.splashActivities

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import androidx.appcompat.app.AppCompatActivity
import com.galsavik.crack.R
import com.galsavik.crack.main.view.loginSignUpActivity.LoginActivity
import com.galsavik.crack.main.view.mainActivities.DashboardActivity
import com.galsavik.crack.utils.PrefHelper
import com.galsavik.crack.utils.setFullScreen

class SplashActivity2 : AppCompatActivity() {

    lateinit var pref: PrefHelper

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setFullScreen(this)
        setContentView(R.layout.activity_splash2)
        pref = PrefHelper(this)

        // The same zoom_in animation is passed for both the enter and the exit side of this
        // transition.
        overridePendingTransition(R.anim.zoom_in, R.anim.zoom_in)
        Handler().postDelayed({
            // The decision rests only on whether the stored token string is empty; the token is
            // not checked in any other way here.
            if (pref.authToken.isEmpty()) {
                startActivity(Intent(this, LoginActivity::class.java))
                finishAffinity()
            } else {
                startActivity(
                    Intent(
                        this,
                        DashboardActivity::class.java
                    )
                )
                finishAffinity()
            }
        }, 6000)

    }
}
