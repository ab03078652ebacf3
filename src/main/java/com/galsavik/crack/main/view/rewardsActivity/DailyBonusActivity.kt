/*
 * The first connected emission loads the bonus days into a three-column grid. Tapping a day claims
 * it and then reloads the list and the totals. call shows the progress dialog and catches
 * exceptions. Each API function hides the dialog itself once its response arrives. bonusApiCalled
 * turns true only after a successful load, so a failed load is retried on the next connected
 * emission.
 */
package com.galsavik.crack.main.view.rewardsActivity

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galsavik.crack.R
import com.galsavik.crack.data.model.masterBonus.ClaimedDailyBonusRequest
import com.galsavik.crack.data.model.masterBonus.dailyBonus
import com.galsavik.crack.main.adapter.DailyBonusNewAdapter
import com.galsavik.crack.utils.NetworkConnectivity
import com.galsavik.crack.utils.PrefHelper
import com.galsavik.crack.utils.RetrofitFactory
import com.galsavik.crack.utils.isNetworkAvailable
import com.galsavik.crack.utils.setFullScreen
import com.galsavik.crack.utils.showMessageInternet
import com.galsavik.crack.utils.showResponseError
import com.galsavik.crack.utils.showToasts
import com.galsavik.crack.utils.viewUtils.HardBoldTextView
import com.galsavik.crack.utils.viewUtils.RegularTextView
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.launch

/**
 * The week of daily bonuses: the next day is claimed once a day, and pref.isCurrentDayBonusClaim
 * ("1" when today's bonus is claimed) tells the bonus reminders whether to remind.
 */
class DailyBonusActivity : AppCompatActivity(), View.OnClickListener {
    private lateinit var networkConnectivity: NetworkConnectivity
    lateinit var pref: PrefHelper
    lateinit var myHandler: CoroutineExceptionHandler
    /**
     * Replaced on each load. The span lookup reads it during layout, so it must be the same list
     * that was given to the adapter.
     */
    private var dailyBonusList = ArrayList<dailyBonus>()
    private var bonusApiCalled = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setFullScreen(this)
        setContentView(R.layout.activity_daily_bonus)
        pref = PrefHelper(this)
        // For exceptions not caught inside a launched block. Hiding the dialog here keeps it from
        // staying open.
        myHandler = CoroutineExceptionHandler { _, exception ->
            pref.hideProgress()
            Log.e("CoroutineException", "Exception handled: ${exception.localizedMessage}")
        }
        findViewById<HardBoldTextView>(R.id.txtToolbar).text = "Daily Bonus"
        findViewById<ImageView>(R.id.imgBackToolbar).setOnClickListener(this)
        // The last day spans the whole row, where the adapter's side margins centre it.
        findViewById<RecyclerView>(R.id.rvDailyBonus).layoutManager = GridLayoutManager(this, 3).apply {
            spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                // For example, seven days give two rows of three for positions 0 to 5, then
                // position 6 spans all three columns. With an empty list, lastIndex is −1 and
                // nothing spans.
                override fun getSpanSize(position: Int) = if (position == dailyBonusList.lastIndex) 3 else 1
            }
        }
        networkConnectivity = NetworkConnectivity(application)
        // A null value goes to the else branch as well, so only an explicit false shows the toast.
        networkConnectivity.observe(this, Observer { isConnected ->
            if (isConnected == false) {
                showToasts(this, "Please check your internet connection and try again.")
            } else if (!bonusApiCalled) {
                call { getDailyBonusApi() }
            }
        })
    }

    /**
     * Checks the network before showing progress, so a tap while offline only gives a toast. Only
     * the tapped bonus's day is sent.
     */
    private fun onDailyBonusClick(position: Int, bonus: dailyBonus) {
        if (isNetworkAvailable(this)) {
            call { claimDailyBonusApi(bonus.day) }
        } else {
            showToasts(this, "Please check your internet connection and try again.")
        }
    }

    /**
     * Shows progress, then runs api in the activity's scope. Any exception from api, including one
     * from the reload inside claimDailyBonusApi, closes the dialog and shows the internet message.
     */
    private fun call(api: suspend () -> Unit) {
        pref.showProgress(this)
        lifecycleScope.launch(myHandler) {
            try {
                api()
            } catch (e: Exception) {
                pref.hideProgress()
                showMessageInternet(this@DailyBonusActivity, e)
            }
        }
    }

    /**
     * A null body on success changes nothing and leaves bonusApiCalled false.
     */
    private suspend fun getDailyBonusApi() {
        val response = RetrofitFactory.api.getDailyBonus("Bearer ${pref.authToken}")
        pref.hideProgress()
        val bonus = response.body()
        if (!response.isSuccessful) {
            showResponseError(response)
        } else if (bonus != null) {
            bonusApiCalled = true
            dailyBonusList = bonus.dailyBonus
            // No day to claim now means today's bonus is claimed.
            pref.setCurrentDayBonusClaim(if (dailyBonusList.any { it.is_active == 1 }) "0" else "1")
            findViewById<RegularTextView>(R.id.txtBonusTotals).text =
                "Fifty-fifty: ${bonus.total5050}   Time stop: ${bonus.totalTimeStop}   Respin: ${bonus.totalRespin}"
            // A new adapter is built on every load, so the grid always shows the latest claimed
            // states.
            findViewById<RecyclerView>(R.id.rvDailyBonus).adapter =
                DailyBonusNewAdapter(this, dailyBonusList, ::onDailyBonusClick)
        }
    }

    /**
     * After a successful claim, the list is reloaded in the same coroutine without a second
     * progress dialog, and today is marked claimed if the body is present. An error response skips
     * the reload.
     */
    private suspend fun claimDailyBonusApi(day: Int) {
        val response = RetrofitFactory.api.claimedDailyBonus("Bearer ${pref.authToken}", ClaimedDailyBonusRequest(day))
        pref.hideProgress()
        if (response.isSuccessful) {
            response.body()?.let {
                pref.setCurrentDayBonusClaim("1")
                showToasts(this, it.message)
            }
            // The claimed day and the new totals
            getDailyBonusApi()
        } else {
            showResponseError(response)
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.imgBackToolbar -> onBackPressed()
        }
    }
}
