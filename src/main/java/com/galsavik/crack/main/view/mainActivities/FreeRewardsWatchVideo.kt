/*
 * Fetches the app's video list with FreeRewardsActivity's pref and myHandler, then opens
 * WatchVideosActivity with the link of one randomly chosen video. The progress dialog is closed on
 * every path.
 */
package com.galsavik.crack.main.view.mainActivities

import android.content.Intent
import androidx.lifecycle.lifecycleScope
import com.galsavik.crack.main.view.rewardsActivity.WatchVideosActivity
import com.galsavik.crack.utils.RetrofitFactory
import com.galsavik.crack.utils.showMessageInternet
import com.galsavik.crack.utils.showResponseError
import com.galsavik.crack.utils.showToasts
import kotlinx.coroutines.launch

/**
 * No ad could be loaded: one of the app's own videos plays instead (WatchVideosActivity), whose end
 * earns the same pills through earnByWatchingVideos.
 */
fun FreeRewardsActivity.watchVideo() {
    pref.showProgress(this)
    lifecycleScope.launch(myHandler) {
        try {
            val response = RetrofitFactory.api.getVideos("Bearer ${pref.authToken}")
            // Hiding the dialog before checking the result means each of the three branches below
            // leaves it closed.
            pref.hideProgress()
            val videos = response.body()
            if (!response.isSuccessful) {
                showResponseError(response)
            } else if (videos.isNullOrEmpty()) {
                showToasts(this@watchVideo, "No video is available right now.")
            } else {
                // random() picks each video with equal chance, so repeated taps may play the same
                // one.
                startActivity(Intent(this@watchVideo, WatchVideosActivity::class.java)
                    .putExtra("videoLink", videos.random().link))
            }
        } catch (e: Exception) {
            pref.hideProgress()
            showMessageInternet(this@watchVideo, e)
        }
    }
}
