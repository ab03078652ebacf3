/*
 * Shows a welcome screen with two text buttons, "not now" and "sign me up". "Not now" backs out of
 * the screen. "Sign me up" checks the network first and only then opens NotificationActivity.
 */
package com.galsavik.crack.main.view.notification

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.galsavik.crack.R
import com.galsavik.crack.utils.isNetworkAvailable
import com.galsavik.crack.utils.setFullScreen
import com.galsavik.crack.utils.showToast

class NotiWelcomeActivity : AppCompatActivity(), View.OnClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setFullScreen(this)
        setContentView(R.layout.activity_noti_welcome)
        findViewById<TextView>(R.id.tvNotNow).setOnClickListener(this)
        findViewById<TextView>(R.id.tvSignMeUp).setOnClickListener(this)

    }

    override fun onClick(v: View?) {
        // Each branch matches the clicked view against a fresh lookup by id, so any other view
        // falls through with no effect.
        if (v == findViewById<TextView>(R.id.tvNotNow))
            super.onBackPressed()
        else if (v == findViewById<TextView>(R.id.tvSignMeUp)) {
            if(isNetworkAvailable(this)==false)
                showToast(this,"Please check your internet connection and try again.")
            else {
                val intent = Intent(this, NotificationActivity::class.java)
                startActivity(intent)
                // Finishing here drops this screen from the back stack, so Back from
                // NotificationActivity doesn't return to it.
                finish()
            }
        }
    }



}
