/*
 * Displays the subscription policy layout with a titled toolbar whose back icon finishes this
 * activity. The title and back icon are looked up inside the view with id toolbar, so the layout
 * must nest them there. Tapping the tv12 text opens the privacy policy screen on top of this one.
 */
package com.galsavik.crack.main.view

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.galsavik.crack.R
import com.galsavik.crack.main.view.termsPrivacyActivities.PrivacyPolicyActivity
import com.galsavik.crack.utils.viewUtils.HardBoldTextView

class SubscriptionDetailActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_subscription_detail)
        findViewById<View>(R.id.toolbar).findViewById<HardBoldTextView>(R.id.txtToolbar).text = "Subscription Policy"
        findViewById<View>(R.id.toolbar).findViewById<ImageView>(R.id.imgBackToolbar).setOnClickListener {
            finish()
        }

        findViewById<TextView>(R.id.tv12).setOnClickListener {
            startActivity(Intent(this,PrivacyPolicyActivity::class.java))
        }
    }

}
