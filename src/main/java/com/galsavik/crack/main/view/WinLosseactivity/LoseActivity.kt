/*
 * Plays a game over sound, reports the quiz as completed once per creation, and may show a review
 * prompt. Tapping the game over text then moves the player on: non-subscribers get an interstitial
 * ad first, and its load failure, show failure or dismissal each lead to IqMap, while subscribers
 * go straight to IqMap. IqMap fetches the player's percentage, turns it into a level name and
 * opens the congratulation screen when that name differs from the stored one, or the result screen
 * otherwise. Every network step shows the PrefHelper progress indicator first, and each of its
 * outcomes hides it. onStop and onResume share the sound state through isMediaPlaying.
 */
package com.galsavik.crack.main.view.WinLosseactivity

import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Color
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.galsavik.crack.R
import com.galsavik.crack.data.model.QuizCompleteStatusRequest
import com.galsavik.crack.main.model.UpdateUserEarnPointDataModel
import com.galsavik.crack.main.view.DrugiqCongratulationActivity
import com.galsavik.crack.utils.dialogInitialize
import com.galsavik.crack.utils.isNetworkAvailable
import com.galsavik.crack.utils.setFullScreen
import com.galsavik.crack.utils.showDialogBlock
import com.galsavik.crack.utils.showMessageInternet
import com.galsavik.crack.utils.showToast
import com.galsavik.crack.utils.showToasts
import com.galsavik.crack.utils.NetworkConnectivity
import com.galsavik.crack.utils.PrefHelper
import com.galsavik.crack.utils.RetrofitFactory
import com.galsavik.crack.utils.viewUtils.HardBoldTextView
import com.galsavik.crack.utils.viewUtils.RegularTextView

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.json.JSONObject

class LoseActivity : AppCompatActivity() {
    private var mediaPlayer: MediaPlayer? = null
    /**
     * Set to true by onStop after the player is released, so the next onResume builds a new player
     * and restarts the sound; onResume clears it again.
     */
    var isMediaPlaying = false
    /**
     * Read from the "quizId" extra, with 0 when it is absent, and passed to both status requests
     * and to whichever screen comes next.
     */
    private var quizId: Int = 0
    /**
     * Holds the loaded interstitial only from load until show; the show and show-failure callbacks
     * set it back to null.
     */
    var mInterstitialAd: InterstitialAd? = null
    var TAG = "AdActivity"
    private lateinit var dialogReview: Dialog
    /**
     * Assigned in every onResume, which runs before any onPause, so onPause always finds it set.
     */
    lateinit var networkConnectivity: NetworkConnectivity
    lateinit var imgCloseReview: ImageView
    lateinit var txtThumsup: RegularTextView
    lateinit var txtThumsdown: RegularTextView
    var fromsource = ""
    /**
     * Text form of the server percentage; it stays empty until IqMap receives a successful,
     * non-null body.
     */
    private var iqMapPercentage: String = ""

    lateinit var pref: PrefHelper
    /**
     * Created in initAll, so it exists before any click can launch a coroutine with it.
     */
    lateinit var myHandler: CoroutineExceptionHandler

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setFullScreen(this)
        setContentView(R.layout.activity_lose)

        // Must run before the listener is attached, because callIqMapApi depends on pref and
        // myHandler being set.
        initAll()
        val txtGameOver = findViewById<RegularTextView>(R.id.txtGameOver)
        txtGameOver.setOnClickListener {
            // With no connection, nothing is launched and no progress indicator appears.
            if (isNetworkAvailable(this)) {
                callIqMapApi()
            } else {
                showToast(this, "Please check your internet connection and try again.")
            }
        }
    }

    private fun callIqMapApi() {
        // The progress shown here is hidden later by IqMap, by one of the ad callbacks, or by the
        // catch below.
        pref.showProgress(this)
        lifecycleScope.launch(myHandler) {
            try {
                // A value of 0 takes the ad path. ShowAds only starts an asynchronous load and
                // returns, so in that case IqMap runs later from the ad callbacks and not from
                // this coroutine.
                if (pref.isSubscribed() == 0) {
                    ShowAds()
                } else {
                    IqMap()
                }
            } catch (e: Exception) {
                pref.hideProgress()
                showMessageInternet(this@LoseActivity, e)
            }
        }
    }

    /**
     * Must run in a coroutine on the main thread, since after the request it shows dialogs and
     * toasts and starts activities. Only a non-null successful body leads to another screen.
     */
    suspend fun IqMap() {
        val token = "Bearer ${pref.authToken}"
        val response = RetrofitFactory.api.getIqMap(token)
        if (response.isSuccessful) {
            val res = response.body()
            res?.let {
                pref.hideProgress()
                iqMapPercentage = it.iqMapPercentage.toString()
                // Percentage bands map to levels: 0–16.7 Student I, 16.8–33.4 Student II, 33.5–50
                // Student III, 51–60.5 Professional I, 60.6–70 Professional II, 71–90 Expert and
                // 91–100 Guru. Each band runs up to the start of the next, so a value between
                // them, such as 50.5, takes the lower level; a value below 0 or above 100 gives
                // an empty string. For example, 42.0 gives "Student III". A non-numeric
                // percentage, including "null", makes toFloat throw, and the caller's catch
                // handles it.
                val level =
                    if (0.0f <= iqMapPercentage.toFloat() && iqMapPercentage.toFloat() < 51.0f) {
                        when (iqMapPercentage.toFloat()) {
                            in 0.0f..<16.8f -> "Student I"

                            in 16.8f..<33.5f -> "Student II"

                            in 33.5f..<51f -> "Student III"

                            else -> ""
                        }
                    } else if (51.0f <= iqMapPercentage.toFloat() && iqMapPercentage.toFloat() < 71.0f) {
                        when (iqMapPercentage.toFloat()) {
                            in 51.0f..<60.6f -> "Professional I"

                            in 60.6f..<71f -> "Professional II"

                            else -> ""
                        }
                    } else if (71.0f <= iqMapPercentage.toFloat() && iqMapPercentage.toFloat() < 91.0f) {
                        "Expert"
                    } else if (91.0f <= iqMapPercentage.toFloat() && iqMapPercentage.toFloat() <= 100.0f) {
                        "Guru"
                    } else {
                        ""
                    }
                // Compares the stored iqPercent with the level name. Any difference, including an
                // empty level for an out-of-range value, opens the congratulation screen with
                // source "LoseActi". For example, a stored "Student II" and a fetched 42.0 give
                // "Student III", so the congratulation screen opens.
                if (pref.iqPercent != level) {
                    startActivity(
                        Intent(this, DrugiqCongratulationActivity::class.java)
                            .putExtra("quizId", quizId).putExtra("source", "LoseActi")
                    )
                } else {
                    startActivity(
                        Intent(this, GameResultActivity::class.java)
                            .putExtra("quizId", quizId)
                    )
                }
            }
        } else {
            pref.hideProgress()
            // Expects a JSON error body with a "message" field. A missing body or non-JSON text
            // makes JSONObject or getString throw, and the exception reaches the caller's catch.
            val errorObject = JSONObject(response.errorBody()?.string())
            // 401 and 403 show the blocking dialog with the server message; every other failure
            // code shows it as a toast.
            if (response.code() == 401 || response.code() == 403) {
                val message = errorObject.getString("message")
                showDialogBlock(this, message)
            } else {
                showToasts(this, errorObject.getString("message"))
            }
        }
    }

    private fun initAll() {
        findViewById<ImageView>(R.id.imgBackToolbar).visibility = View.GONE
        findViewById<HardBoldTextView>(R.id.txtToolbar).text = "Game Over"
        // Read before any request is made, so every later call sees the same quiz id.
        quizId = intent.getIntExtra("quizId", 0)
        // An absent "from" extra becomes the string "null" through the template.
        fromsource = "${intent.getStringExtra("from")}"
        // Created here, before the handler and the status call below, both of which use it.
        pref = PrefHelper(this)
        // Handles exceptions that escape the coroutines launched with it: it only hides the
        // progress indicator and logs, so the screen is not left blocked.
        myHandler = CoroutineExceptionHandler { _, exception ->
            pref.hideProgress()
            Log.e("CoroutineException", "Exception handled: ${exception.localizedMessage}")
        }
        val txtToolbar = findViewById<HardBoldTextView>(R.id.txtToolbar)
        txtToolbar.setTextColor(Color.parseColor("#FFFFFF"))
        // MediaPlayer.create returns an already prepared player, so start can follow at once; the
        // !! assumes creation succeeded.
        mediaPlayer = MediaPlayer.create(this, R.raw.game_over)
        mediaPlayer!!.start()
        // Uses a full-screen light theme for the review prompt; the close, thumbs up and thumbs
        // down views are looked up from its inflated layout.
        dialogReview = Dialog(this, android.R.style.Theme_Light)
        dialogInitialize(dialogReview, R.layout.dialog_review)
        imgCloseReview = dialogReview.findViewById<ImageView>(R.id.imgCloseReview)
        txtThumsup = dialogReview.findViewById<RegularTextView>(R.id.txtThumsup)
        txtThumsdown = dialogReview.findViewById<RegularTextView>(R.id.txtThumsdown)
        imgCloseReview.setOnClickListener {
            dialogReview.dismiss()
        }
        txtThumsup.setOnClickListener {
            dialogReview.dismiss()
            val appPackageName = packageName // getPackageName() from Context or Activity object
            // Opens the store app through the market scheme first; if no app handles it, the same
            // details page opens in a browser through the https URL.
            try {
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=$appPackageName")
                    )
                )
            } catch (anfe: ActivityNotFoundException) {
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=$appPackageName")
                    )
                )
            }
        }
        txtThumsdown.setOnClickListener {
            // Opens an email composer through ACTION_SENDTO, with the subject URL-encoded and an
            // empty body, but only when a connection is available.
            if (isNetworkAvailable(this)) {
                val mailto = "mailto:support@quizapp.example"
                val subject = "Pharmacy crack app review"
                val body = ""
                val emailIntent = Intent(Intent.ACTION_SENDTO).apply {
                    data = Uri.parse(
                        "$mailto?cc=" +
                                "&subject=" + Uri.encode(subject) + "&body=" + Uri.encode(body)
                    )
                }
                // The dialog is dismissed only after the email app opens; if none is found, it
                // stays up and a toast explains.
                try {
                    startActivity(emailIntent)
                    dialogReview.dismiss()
                } catch (e: ActivityNotFoundException) {
                    Toast.makeText(this, "Error to open email app", Toast.LENGTH_SHORT).show()
                }
            } else {
                showToasts(this, "Please check your internet connection and try again.")
            }
        }
        // The completion status is sent once per creation of this screen. Afterwards the review
        // dialog appears every third game over: pref.reviewCount counts them (0, 3, 6, and so on show it).
        if (isNetworkAvailable(this)) {
            pref.showProgress(this)
            // No myHandler is passed here; the try/catch around the calls handles failures
            // instead.
            lifecycleScope.launch {
                try {
                    quizCompleteStatusApi()
                    pref.hideProgress()
                    // The old count is tested, and the incremented value is written back through
                    // pref. The count therefore advances whenever quizCompleteStatusApi returns
                    // without throwing, even after a non-successful response.
                    if (pref.reviewCount++ % 3 == 0) {
                        dialogReview.show()
                    }
                } catch (e: Exception) {
                    pref.hideProgress()
                    showMessageInternet(this@LoseActivity, e)
                }
            }
        } else {
            showToast(this, "Please check your internet connection and try again.")
        }
    }

    /**
     * Loads an interstitial from the ad unit in the string resources. The outcome arrives only
     * through the callback object, so callIqMapApi's coroutine ends before any of these callbacks
     * run.
     */
    private fun ShowAds() {
        var adRequest: AdRequest = AdRequest.Builder().build()
        InterstitialAd.load(
            this,
            this.resources.getString(R.string.interstitial_test_ad_unit_ID),
            adRequest,
            object : InterstitialAdLoadCallback() {
                override fun onAdLoaded(interstitialAd: InterstitialAd) {
                    // The mInterstitialAd reference will be null until
                    // an ad is loaded.
                    super.onAdLoaded(interstitialAd)
                    Log.d(TAG, "Ad was loaded.")
                    // Keeps the loaded ad so show can be called on it, and so the full-screen
                    // callbacks can clear it afterwards.
                    mInterstitialAd = interstitialAd
                    if (mInterstitialAd != null) {
                        mInterstitialAd?.show(this@LoseActivity)
                    } else {
                        pref.showProgress(this@LoseActivity)
                        lifecycleScope.launch(myHandler) {
                            try {
                                IqMap()
                            } catch (e: Exception) {
                                pref.hideProgress()
                                showMessageInternet(this@LoseActivity, e)
                            }
                        }
                        Log.d("TAG", "The interstitial ad wasn't ready yet.")
                    }
                    // Both show failure and dismissal restart the progress indicator and call
                    // IqMap, so the player still reaches the next screen whether or not the ad
                    // could be shown.
                    interstitialAd.fullScreenContentCallback =
                        object : FullScreenContentCallback() {
                            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                                // Called when fullscreen content failed to show.
                                // Make sure to set your reference to null so you don't
                                // show it a second time.
                                super.onAdFailedToShowFullScreenContent(adError)
                                // The progress is hidden and then shown again so that a single
                                // indicator covers the IqMap request that follows.
                                pref.hideProgress()
                                Log.d(TAG, adError.message)
                                mInterstitialAd = null
                                pref.showProgress(this@LoseActivity)
                                lifecycleScope.launch(myHandler) {
                                    try {
                                        IqMap()
                                    } catch (e: Exception) {
                                        pref.hideProgress()
                                        showMessageInternet(this@LoseActivity, e)
                                    }
                                }
                            }

                            override fun onAdShowedFullScreenContent() {
                                // Called when fullscreen content is shown.
                                super.onAdShowedFullScreenContent()
                                // Clears the reference so this ad is not shown a second time, and
                                // hides the progress so it does not stay behind the ad.
                                mInterstitialAd = null
                                pref.hideProgress()
                            }

                            override fun onAdDismissedFullScreenContent() {
                                // Called when fullscreen content is dismissed.
                                super.onAdDismissedFullScreenContent()
                                // Resets the indicator before the request, so the same spinner
                                // covers IqMap after the ad closes.
                                pref.hideProgress()
                                pref.showProgress(this@LoseActivity)
                                lifecycleScope.launch(myHandler) {
                                    try {
                                        IqMap()
                                    } catch (e: Exception) {
                                        pref.hideProgress()
                                        showMessageInternet(this@LoseActivity, e)
                                    }
                                }
                            }

                            override fun onAdImpression() {
                                // Called when an impression is recorded for an ad.
                                super.onAdImpression()
                            }
                        }
                }

                // A failed load falls back to IqMap directly, so a missing ad does not stop the
                // player from moving on.
                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    // Handle the error
                    super.onAdFailedToLoad(loadAdError)
                    pref.hideProgress()
                    Log.d(TAG, loadAdError.message)
                    mInterstitialAd = null
                    pref.showProgress(this@LoseActivity)
                    lifecycleScope.launch(myHandler) {
                        try {
                            IqMap()
                        } catch (e: Exception) {
                            pref.hideProgress()
                            showMessageInternet(this@LoseActivity, e)
                        }
                    }
                }
            })
    }

    /**
     * Sends quizId with status 1. A gametype of "Solo" picks the solo endpoint, and any other
     * value, null included, picks the regular one.
     */
    private suspend fun quizCompleteStatusApi() {
        val request = QuizCompleteStatusRequest(quizId, 1)
        val response =
            if (pref.gametype != "Solo") {
                RetrofitFactory.api.quizCompleteStatus("Bearer ${pref.authToken}", request)
            } else {
                RetrofitFactory.api.soloQuizCompleteStatus("Bearer ${pref.authToken}", request)
            }

        if (response.isSuccessful) {
            val res = response.body()
            // Shows the server message; a null body makes the toast show the text "null".
            showToasts(this, res?.message.toString())
        } else {
            // Uses the same error handling as IqMap. Exceptions from parsing or the request
            // propagate to the try/catch in initAll.
            pref.hideProgress()
            val errorObject = JSONObject(response.errorBody()?.string())
            if (response.code() == 401 || response.code() == 403) {
                val message = errorObject.getString("message")
                showDialogBlock(this, message)
            } else {
                showToasts(this, errorObject.getString("message"))
            }
        }
    }

    /**
     * Sends an earn points update of "0" for quizId. It runs in a new CoroutineScope on the main
     * dispatcher rather than lifecycleScope, so it is not cancelled when this activity is
     * destroyed.
     */
    private fun hitupdateEarnPontApi() {
        pref.showProgress(this)
        CoroutineScope(Dispatchers.Main).launch {

            var request = UpdateUserEarnPointDataModel(quizId, "0")
            val response = RetrofitFactory.api.updateUserEarnPoints(
                "Bearer ", request
            )
            pref.hideProgress()
            if (response.isSuccessful) {
                val res = response.body()
                showToasts(this@LoseActivity, res?.message.toString())
            } else {
                // Only the error-body parsing is guarded here; an exception from the request
                // itself is not caught in this block.
                try {
                    val errorObject = JSONObject(response.errorBody()?.string())
                    if (response.code() == 401 || response.code() == 403) {
                        val message = errorObject.getString("message")
                        showDialogBlock(this@LoseActivity, message)
                    } else {
                        showToasts(this@LoseActivity, errorObject.getString("message"))
                    }
                } catch (e: Exception) {
                    showMessageInternet(this@LoseActivity, e)
                }
            }
        }
    }

    override fun onStop() {
        super.onStop()
        // Frees the player whenever the screen stops; onResume rebuilds it if the screen is shown
        // again.
        mediaPlayer?.release()
        mediaPlayer = null
        isMediaPlaying = true
        Log.i("onStop", "onStop")
    }

    override fun onPause() {
        super.onPause()
        networkConnectivity.removeObservers(this)
    }

    override fun onResume() {
        super.onResume()
        // The sound replays from the start only after an onStop. The first resume after onCreate
        // skips this, because initAll has already started the player.
        if (isMediaPlaying) {
            isMediaPlaying = false
            mediaPlayer?.release()
            mediaPlayer = null
            mediaPlayer = MediaPlayer.create(this, R.raw.game_over)

            if (mediaPlayer!!.isPlaying) {
                mediaPlayer?.stop()
            }
            mediaPlayer?.start()
        }
        // Connectivity is observed with this activity as lifecycle owner, and a lost connection
        // shows a toast. onPause removes this observer, so each resume has just one.
        networkConnectivity = NetworkConnectivity(application)
        networkConnectivity.observe(this) { isConnected ->
            if (isConnected == false) {
                showToasts(this, "Please check your internet connection and try again.")
            }
        }
    }

    /**
     * Back presses are ignored, so the player leaves only through the screens, store page or email
     * app started from here.
     */
    override fun onBackPressed() {
    }

    override fun onDestroy() {
        super.onDestroy()
    }
}
