/*
 * Shows a full-screen waiting screen with the stored profile picture of the current user. The
 * system back press is overridden with an empty body, so it does nothing here. The only way out is
 * the toolbar back icon, which starts the dashboard and then uses finishAffinity to close this
 * activity and every activity below it in the same task.
 */
package com.galsavik.crack.main.view

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity

import com.bumptech.glide.Glide
import com.galsavik.crack.R
import com.galsavik.crack.main.view.mainActivities.DashboardActivity
import com.galsavik.crack.utils.PrefHelper
import com.galsavik.crack.utils.setFullScreen
import com.galsavik.crack.utils.viewUtils.HardBoldTextView

import de.hdodenhof.circleimageview.CircleImageView

class WaitingPlayerActivity : AppCompatActivity(), View.OnClickListener {
    lateinit var pref: PrefHelper
    lateinit var category: String
    private var catID: Int = 0
    private var quizId: Int = 0


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setFullScreen(this)
        setContentView(R.layout.activity_waiting_player)
        initAll()
    }

    private fun initAll() {

        pref = PrefHelper(this)
        findViewById<ImageView>(R.id.imgBackToolbar).setOnClickListener(this)
        findViewById<HardBoldTextView>(R.id.txtToolbar).text = "Waiting Player"

        // Glide loads only when the stored value is non-empty and not the literal text null;
        // otherwise the image from the layout stays.
        if ((pref.profilePic.length) > 0 && pref.profilePic != "null") {
            Glide.with(this).load(pref.profilePic)
                .placeholder(R.drawable.placeholder_profile_img_lg)
                .into(findViewById<CircleImageView>(R.id.imgWaitingPlayer))
        }


    }


    override fun onBackPressed() {

    }

    override fun onClick(v: View?) {
        if (v == findViewById<ImageView>(R.id.imgBackToolbar)) {
            // The dashboard is started before finishAffinity, so the app keeps a screen after the
            // current task's activities close.
            startActivity(Intent(this, DashboardActivity::class.java))
            finishAffinity()

        }
    }

}
