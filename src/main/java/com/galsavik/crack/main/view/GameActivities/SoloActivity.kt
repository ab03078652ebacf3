/*
 * Shows a full-screen solo game screen whose toolbar back icon, start button and floating icon all
 * send their clicks to the same onClick. Starting needs a network connection and then opens the
 * category spin screen. The floating icon opens a purchase dialog that is given this activity as
 * its BuyClick listener. The icon is visible only while the stored isSubscribed flag is 0, which
 * is checked on every resume and again in onBuyClick.
 */
package com.galsavik.crack.main.view.GameActivities

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity

import com.galsavik.crack.R
import com.galsavik.crack.main.listener.BuyClick
import com.galsavik.crack.main.view.categoryChooseActivities.CategorySpinActivity
import com.galsavik.crack.main.view.fragment.BuyProVersionFragment
import com.galsavik.crack.utils.PrefHelper
import com.galsavik.crack.utils.isNetworkAvailable
import com.galsavik.crack.utils.setFullScreen
import com.galsavik.crack.utils.showToast
import com.galsavik.crack.utils.viewUtils.HardBoldTextView
import com.galsavik.crack.utils.viewUtils.RegularTextView

class SoloActivity : AppCompatActivity(), View.OnClickListener,BuyClick {

    /**
     * Assigned in initAll, so nothing may read it before onCreate has run; onResume is safe
     * because it always follows onCreate.
     */
    lateinit var pref: PrefHelper

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setFullScreen(this)
        setContentView(R.layout.activity_solo)

        initAll()

    }

    private fun initAll() {
        pref = PrefHelper(this);
        findViewById<HardBoldTextView>(R.id.txtToolbar).text = "Solo Game"
        findViewById<ImageView>(R.id.imgBackToolbar).setOnClickListener(this)
        findViewById<RegularTextView>(R.id.txtStartGame).setOnClickListener(this)
        findViewById<ImageView>(R.id.ivFabSologame).setOnClickListener(this)




    }

    override fun onClick(v: View?) {

        // Each check compares the clicked view with a fresh lookup by id, so only the branch whose
        // view matches does anything.
        if (v == findViewById<RegularTextView>(R.id.txtStartGame)) {

            if (!isNetworkAvailable(this)) {
                showToast(this, "Please check your internet connection and try again.")
            } else {
                startActivity(Intent(this, CategorySpinActivity::class.java))
            }

        }

        if (v == findViewById<ImageView>(R.id.imgBackToolbar)) {
            // Goes straight to the superclass back handling, which closes this screen and returns
            // to the previous one.
            super.onBackPressed()
        }
        if (v == findViewById<ImageView>(R.id.ivFabSologame)) {
            var fragment = BuyProVersionFragment.newInstance(this)
            fragment.show(supportFragmentManager, fragment.tag)
        }
    }

    override fun onBuyClick() {
        // Any isSubscribed value other than 0 hides the icon, for example 1 sets it to GONE.
        if(pref.isSubscribed==0) {
            findViewById<ImageView>(R.id.ivFabSologame).visibility=View.VISIBLE
        }else{
            findViewById<ImageView>(R.id.ivFabSologame).visibility=View.GONE
        }
    }

    override fun onResume() {
        super.onResume()
        if(pref.isSubscribed==0) {
            findViewById<ImageView>(R.id.ivFabSologame).visibility=View.VISIBLE
        }else{
            findViewById<ImageView>(R.id.ivFabSologame).visibility=View.GONE
        }    }
}
