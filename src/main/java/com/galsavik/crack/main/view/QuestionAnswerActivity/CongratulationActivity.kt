/*
 * Shows the congratulation screen after a quiz level, reading category, level, quiz id, points and
 * source from the launching intent. When online at creation it shows a progress indicator, runs
 * initData to decide whether a respin option appears, and then loads an interstitial ad when the
 * subscription flag is 0. The progress indicator is hidden when the ad shows, fails or is
 * dismissed, or straight away for any other flag. The continue button either opens LoseActivity
 * for end-of-game sources or returns the next level to the caller. Respin opens
 * CategorySpinActivity, first fetching and caching categories through PrefHelper when none are
 * cached. PrefHelper holds the shared state: auth token, game type, subscription flag, cached
 * category and image JSON, and the progress indicator.
 */
package com.galsavik.crack.main.view.QuestionAnswerActivity

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.gson.Gson
import com.galsavik.crack.R
import com.galsavik.crack.data.model.EmailSupportModel
import com.galsavik.crack.data.model.QuizCompleteStatusRequest
import com.galsavik.crack.data.model.TotalUsedCategoryRequest
import com.galsavik.crack.data.model.categoryModels.CategoryModel
import com.galsavik.crack.main.model.UpdateUserEarnPointDataModel
import com.galsavik.crack.main.view.WinLosseactivity.LoseActivity
import com.galsavik.crack.main.view.categoryChooseActivities.CategorySpinActivity
import com.galsavik.crack.utils.PrefHelper
import com.galsavik.crack.utils.RetrofitFactory
import com.galsavik.crack.utils.S3Utils
import com.galsavik.crack.utils.setFullScreen
import com.galsavik.crack.utils.isNetworkAvailable
import com.galsavik.crack.utils.showToast
import com.galsavik.crack.utils.showToasts
import com.galsavik.crack.utils.showMessageInternet
import com.galsavik.crack.utils.showDialogBlock
import com.galsavik.crack.utils.viewUtils.HardBoldTextView
import com.galsavik.crack.utils.viewUtils.RegularTextView
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject
import retrofit2.Response

/**
 * this file is only for Congratulation screen after complete the level
 */

class CongratulationActivity : AppCompatActivity(), View.OnClickListener {
    /**
     * Filled from the intent as text; a missing "points" extra becomes the literal text "null"
     * through toString on a null value.
     */
    lateinit var points: String
    lateinit var category: String
    lateinit var pref: PrefHelper
    /**
     * Stays 0 when the "level" extra is absent, so the next level returned is then 1.
     */
    private var level: Int = 0
    private var quizId: Int = 0
    /**
     * Decides the flow: "AllLevelComplete" and "secondChance" take the end-of-game path, and any
     * other value, including the empty default, takes the per-level path.
     */
    private var source: String = ""
    /**
     * Filled by fetchcategory, which appends to it; it is then serialized into pref.listCategory.
     */
    var listCategory = arrayListOf<CategoryModel>()
    /**
     * One S3 share URL per category, in the same index order as listCategory.
     */
    var listImages = arrayListOf<String>()

    /**
     * Assigned in onCreate before any click can reach onClick; only the respin coroutine uses it,
     * and it hides the progress indicator and logs instead of letting the exception crash the app.
     */
    lateinit var myHandler: CoroutineExceptionHandler

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setFullScreen(this)
        setContentView(R.layout.activity_congratulation)
        pref = PrefHelper(this)
        listCategory = ArrayList()
        myHandler = CoroutineExceptionHandler { _, exception ->
            pref.hideProgress()
            Log.e("CoroutineException", "Exception handled: ${exception.localizedMessage}")
        }
        // A missing extra leaves source empty, which later selects the per-level path.
        if (intent.getStringExtra("source") != null) {
            source = intent.getStringExtra("source")!!
        } else {
            source = ""
        }

        // As with points, a missing "cat" extra shows up as the text "null" in the heading below.
        category = intent.getStringExtra("cat").toString()
        level = intent.getIntExtra("level", 0)
        quizId = intent.getIntExtra("quizId", 0)
        points = intent.getStringExtra("points").toString()
        findViewById<RegularTextView>(R.id.txtIncreasedDrug).text = "You Increased Your Drug IQ\nIn\n" + category
        findViewById<HardBoldTextView>(R.id.txtLevelCong).text = "Level $level"
        findViewById<RegularTextView>(R.id.txtConCongrats).setOnClickListener(this)
        // When offline, initData never runs, so the respin view and the continue label keep
        // whatever the layout gives them.
        if (isNetworkAvailable(this)) {
            pref.showProgress(this)
            // The ad is requested only after initData's network call returns, so the progress
            // indicator covers both; lifecycleScope cancels this work if the activity is
            // destroyed.
            lifecycleScope.launch {
                try {
                    initData()
                    if (pref.isSubscribed() == 0) {
                        ShowAds()
                    }else{
                        pref.hideProgress()
                    }
                } catch (e: Exception) {
                    pref.hideProgress()
                    showMessageInternet(this@CongratulationActivity, e)
                }
            }
        } else {
            pref.hideProgress()
            showToast(this, "Please check your internet connection and try again.")
        }
    }

    /**
     * Holds the loaded ad only between load and show; both the show-failure and show callbacks set
     * it back to null.
     */
    var mInterstitialAd: InterstitialAd? = null
    var TAG = "AdActivity"
    /**
     * Loading is asynchronous; the progress indicator shown in onCreate stays up until one of the
     * callbacks below hides it.
     */
    private fun ShowAds() {
        val adRequest = AdRequest.Builder().build()
        InterstitialAd.load(this, resources.getString(R.string.interstitial_test_ad_unit_ID), adRequest, object : InterstitialAdLoadCallback() {

            override fun onAdLoaded(interstitialAd: InterstitialAd) {
                // The mInterstitialAd reference will be null until
                // an ad is loaded.
                super.onAdLoaded(interstitialAd)
                Log.d(TAG, "Ad was loaded.")
                mInterstitialAd = interstitialAd
                if (mInterstitialAd != null) {
                    mInterstitialAd?.show(this@CongratulationActivity)
                } else {
                    Log.d("TAG", "The interstitial ad wasn't ready yet.")
                }


                interstitialAd.setFullScreenContentCallback(object : FullScreenContentCallback() {
                    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                        // Called when fullscreen content failed to show.
                        super.onAdFailedToShowFullScreenContent(adError)
                        pref.hideProgress()
                        Log.d(TAG, adError.message)
                        mInterstitialAd = null
                    }

                    override fun onAdShowedFullScreenContent() {
                        super.onAdShowedFullScreenContent()
                        // Called when ad is shown.
                        // Set the ad reference to null so you don't show the ad a second time.
                        mInterstitialAd = null
                        pref.hideProgress()
                    }

                    override fun onAdDismissedFullScreenContent() {
                        super.onAdDismissedFullScreenContent()
                        // Called when ad is dismissed.
                        pref.hideProgress()
                    }

                    override fun onAdImpression() {
                        super.onAdImpression()
                    }
                })
            }

            // A load failure leaves the screen usable without an ad and hides the progress
            // indicator.
            override fun onAdFailedToLoad(adError: LoadAdError) {
                super.onAdFailedToLoad(adError)
                // Handle the error
                pref.hideProgress()
                Log.d(TAG, adError.message)
                mInterstitialAd = null
            }
        })
    }

    // Only end-of-game sources check whether a respin is still possible

    private suspend fun initData() {
        if (source == "AllLevelComplete" || source == "secondChance") {
            // Connectivity is checked again because it can change after onCreate; when offline,
            // initData still returns normally, so the ad step in onCreate runs next.
            if (isNetworkAvailable(this)) {
                totalUsedCategoryApi()
            } else {
                pref.hideProgress()
                showToasts(this, "Please check your internet connection and try again.")
            }
        } else {
            // Per-level flow: the respin option is hidden and the continue label keeps its layout
            // text.
            findViewById<RegularTextView>(R.id.txtRespin).visibility = View.GONE
        }

    }


    private fun hitupdateEarnPontApi() {
        pref.showProgress(this)
        CoroutineScope(Dispatchers.Main).launch {
            val updateUserEarnPointDataModel = UpdateUserEarnPointDataModel(quizId, points)
            val response: Response<*>
            val token = "Bearer "
            response = RetrofitFactory.api.updateUserEarnPoints(token, updateUserEarnPointDataModel)
            pref.hideProgress()
            if (response.isSuccessful) {
                val updateUserEarnPonintModel = response.body()
                showToasts(this@CongratulationActivity, updateUserEarnPonintModel?.message.toString())

            } else {
                try {
                    val error = response.errorBody()
                    val jObjError = JSONObject(error?.string())
                    if (response.code() == 401 || response.code() == 403) {
                        val message = jObjError.getString("message")
                        showDialogBlock(this@CongratulationActivity, message)
                    } else {
                        showToasts(this@CongratulationActivity, jObjError.getString("message"))
                    }
                } catch (e: Exception) {
                    showMessageInternet(this@CongratulationActivity, e)
                }
            }

        }
    }


    /**
     * Both checks compare the clicked view with a fresh findViewById lookup, and both are
     * evaluated on every click.
     */
    override fun onClick(v: View?) {
        if (v == findViewById<RegularTextView>(R.id.txtConCongrats)) {
            if (!isNetworkAvailable(this)) {
                showToasts(this, "Please check your internet connection and try again.")
            } else {
                // End-of-game sources open LoseActivity without finishing this screen; otherwise
                // the caller gets result code 3 with the next level, for example level 4 returns
                // level 5.
                if (source == "AllLevelComplete" || source == "secondChance") {
                    val intent = Intent(this, LoseActivity::class.java)
                    intent.putExtra("quizId", quizId)
                    startActivity(intent)
                } else {
                    val intent = Intent()
                    intent.putExtra("level", level + 1)
                    setResult(3, intent)
                    finish()
                }
            }

        }
        // Clicks reach this branch only after totalUsedCategoryApi registered the listener, which
        // it does only when is_status is 1.
        if (v == findViewById<RegularTextView>(R.id.txtRespin)) {
            if (!isNetworkAvailable(this)) {
                showToasts(this, "Please check your internet connection and try again.")
            } else {
                // pref.listCategory holds the cached category JSON; when it is empty, the
                // categories are fetched and cached before the spin screen opens, otherwise the
                // spin screen opens at once and uses the cache.
                if (pref.listCategory.isEmpty()) {
                    // Exceptions from fetchcategory, such as an unparsable error body, end in
                    // showMessageInternet; myHandler covers anything that escapes the try block.
                    lifecycleScope.launch(myHandler) {
                        try {
                            fetchcategory()
                        } catch (e: Exception) {
                            showMessageInternet(this@CongratulationActivity, e)
                        }
                    }
                } else {
                    val intent = Intent(this, CategorySpinActivity::class.java)
                    intent.putExtra("source", "Congratulations")
                    intent.putExtra("cat", category)
                    intent.putExtra("quizId", quizId)
                    startActivity(intent)
                }

            }

        }
    }
    /**
     * Caches the categories as JSON in pref.listCategory and their S3 share URLs as JSON in
     * pref.listImage, then opens CategorySpinActivity with the same extras as the cached path in
     * onClick. A null or empty body opens nothing and shows no message.
     */
    private suspend fun fetchcategory() {
        val token = "Bearer " + pref.authToken
        val response = RetrofitFactory.api.getcategory(token)
        if (response.isSuccessful) {
            val categoryList = response.body()
            if (categoryList != null) {
                listCategory.addAll(categoryList)
                if (listCategory.isNotEmpty()) {
                    val gson = Gson()
                    val json = gson.toJson(listCategory)
                    pref.listCategory = json

                    for (i in listCategory.indices) {
                        val mURL = S3Utils.generateS3ShareUrl(this, listCategory[i].image_url)
                        listImages.add(mURL)
                    }
                    val jsonImage = gson.toJson(listImages)

                    pref.listImage = jsonImage

                    val intent = Intent(this, CategorySpinActivity::class.java)
                    intent.putExtra("source", "Congratulations")
                    intent.putExtra("cat", category)
                    intent.putExtra("quizId", quizId)
                    startActivity(intent)
                }
            }

        } else {
            // The error body must be JSON with a "message" field; 401 and 403 show a blocking
            // dialog, and other codes show a toast. A parse failure throws to the caller's catch.
            val error = response.errorBody()
            val jObjError = JSONObject(error?.string())
            if (response.code() == 401 || response.code() == 403) {
                val message = jObjError.getString("message")
                showDialogBlock(this, message)
            } else {
                showToasts(this, jObjError.getString("message"))
            }
        }
    }

    /**
     * Asks the server whether a respin is still allowed for quizId, using the solo endpoint when
     * pref.gametype is "Solo" and the general endpoint for any other value.
     */
    private suspend fun totalUsedCategoryApi() {
        val totalUsedCategoryRequest = TotalUsedCategoryRequest(quizId)
        val response: Response<*>
        if (pref.gametype != "Solo") {
            val token = "Bearer " + pref.authToken
            response = RetrofitFactory.api.totalUsedCategory(token, totalUsedCategoryRequest)
        } else {
            val token = "Bearer " + pref.authToken
            response = RetrofitFactory.api.totalUsedCategoryForSolo(token, totalUsedCategoryRequest)
        }
        if (response.isSuccessful) {
            // A null body makes this cast throw, and the exception propagates through initData to
            // the catch in onCreate, so no ad loads.
            val emailSupportModel = response.body() as EmailSupportModel
            // An is_status of 1 shows respin and wires its click; any other value hides it. Both
            // branches relabel the continue button "End Game".
            if (emailSupportModel.is_status == 1) {
                findViewById<RegularTextView>(R.id.txtRespin).visibility = View.VISIBLE
                findViewById<RegularTextView>(R.id.txtConCongrats).text = "End Game"
                findViewById<RegularTextView>(R.id.txtRespin).setOnClickListener(this)
            }else{
                findViewById<RegularTextView>(R.id.txtRespin).visibility = View.GONE
                findViewById<RegularTextView>(R.id.txtConCongrats).text = "End Game"
            }
        } else {
            // Errors are handled here rather than thrown, so initData returns normally and the ad
            // step still runs, with the respin view left as the layout set it.
            try {
                val error = response.errorBody()
                val jObjError = JSONObject(error?.string())
                if (response.code() == 401 || response.code() == 403) {
                    val message = jObjError.getString("message")
                    showDialogBlock(this, message)
                } else {
                    showToasts(this, jObjError.getString("message"))
                }
            } catch (e: Exception) {
                showMessageInternet(this@CongratulationActivity, e)
            }
        }
    }


    // Marks the quiz as completed on the server

    private fun quizCompleteStatusApi() {
        pref.showProgress(this)
        CoroutineScope(Dispatchers.Main).launch {
            val quizCompleteStatusRequest = QuizCompleteStatusRequest(quizId, 1)
            val response: Response<*>
            val token = "Bearer " + pref.authToken
            response = RetrofitFactory.api.quizCompleteStatus(token, quizCompleteStatusRequest)
            pref.hideProgress()
            if (response.isSuccessful) {
                val emailSupportModel = response.body()
                showToasts(this@CongratulationActivity, emailSupportModel?.message.toString())

            } else {
                try {
                    val error = response.errorBody()
                    val jObjError = JSONObject(error?.string())
                    if (response.code() == 401 || response.code() == 403) {
                        val message = jObjError.getString("message")
                        showDialogBlock(this@CongratulationActivity, message)
                    } else {
                        showToasts(this@CongratulationActivity, jObjError.getString("message"))
                    }
                } catch (e: Exception) {
                    showMessageInternet(this@CongratulationActivity, e)
                }
            }

        }
    }

    /**
     * super is not called, so the system back action does not finish the screen; it is left
     * through the continue or respin actions.
     */
    override fun onBackPressed() {
        // Back navigation is disabled on this screen
    }

}
