/*
 * Runs a rewards screen that offers several ways to earn: an interstitial video ad, a Tapjoy
 * offerwall, a daily bonus, a question form, a referral share link and a pro-version sheet. A
 * dismissed ad leads to a backend call that credits the video reward. Currency earned through
 * Tapjoy is posted to the backend and then announced in a dialog. Most actions first show the
 * progress dialog held by the shared PrefHelper, and the later callback or API response hides it.
 * Because the dialogs, the placement and the preferences are lateinit, onCreate must finish before
 * clicks or Tapjoy events arrive. The connectivity observer is added in onResume and removed in
 * onPause.
 */
package com.galsavik.crack.main.view.mainActivities

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.Window
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.firebase.inappmessaging.FirebaseInAppMessaging
import com.google.firebase.inappmessaging.FirebaseInAppMessagingClickListener
import com.google.firebase.inappmessaging.model.Action
import com.google.firebase.inappmessaging.model.InAppMessage
import com.galsavik.crack.R
import com.galsavik.crack.data.model.SaveOfferWallCurrencyRequest
import com.galsavik.crack.main.listener.BuyClick
import com.galsavik.crack.main.view.fragment.BuyProVersionFragment
import com.galsavik.crack.main.view.rewardsActivity.DailyBonusActivity
import com.galsavik.crack.main.view.rewardsActivity.InvitedFriendsActivity
import com.galsavik.crack.main.view.rewardsActivity.SubmitQuestionActivity
import com.galsavik.crack.utils.isNetworkAvailable
import com.galsavik.crack.utils.NetworkConnectivity
import com.galsavik.crack.utils.PrefHelper
import com.galsavik.crack.utils.RetrofitFactory
import com.galsavik.crack.utils.setFullScreen
import com.galsavik.crack.utils.showDialogBlock
import com.galsavik.crack.utils.showMessageInternet
import com.galsavik.crack.utils.showToasts
import com.galsavik.crack.utils.trackEvent
import com.galsavik.crack.utils.viewUtils.HardBoldTextView
import com.galsavik.crack.utils.viewUtils.RegularTextView
import com.tapjoy.TJActionRequest
import com.tapjoy.TJError
import com.tapjoy.TJGetCurrencyBalanceListener
import com.tapjoy.TJPlacement
import com.tapjoy.TJPlacementListener
import com.tapjoy.Tapjoy
import io.branch.indexing.BranchUniversalObject
import io.branch.referral.util.ContentMetadata
import io.branch.referral.util.LinkProperties
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * The activity is its own listener for view clicks, the buy sheet, Tapjoy placement events and
 * in-app message clicks, so all of those callbacks land in the overrides below.
 */
class FreeRewardsActivity : AppCompatActivity(), View.OnClickListener, BuyClick, TJPlacementListener,
    FirebaseInAppMessagingClickListener {
    /**
     * Built again on every onResume, so onPause removes the observers of the instance that the
     * latest resume created.
     */
    private lateinit var networkConnectivity: NetworkConnectivity
    lateinit var pref: PrefHelper
    /**
     * Shared by every coroutine launched here: an exception that escapes a launch hides the
     * progress dialog and is logged instead of crashing.
     */
    lateinit var myHandler: CoroutineExceptionHandler
    private lateinit var tapjoyPlacement:TJPlacement
    lateinit var dialogTapjoy: Dialog
    lateinit var dialogTapjoyEarned: Dialog
    private lateinit var ivFabFreeRewards: ImageView
    /**
     * Holds a loaded interstitial only until it is shown or fails; every outcome sets it back to
     * null.
     */
    var mInterstitialAd: InterstitialAd? = null
    /**
     * Stays empty until the Branch callback in onCreate succeeds; share() treats an empty value as
     * not ready.
     */
    var referralLink = ""
    /**
     * Both come from the launching intent and only matter in onBackPressed.
     */
    var source = ""
    var time: Long = 0
    var TAG = "AdActivity"
    lateinit var txtOkTapjoy: RegularTextView
    lateinit var txtOkEarnedTapjoy: RegularTextView
    lateinit var txtMessageEarnedTapjoy: RegularTextView

    /**
     * Kept as text but always produced from an Int, so the later toInt in SaveOfferWallCurrencyApi
     * gets digits.
     */
    var earnedAmount = ""
    private var earnedCurrencyName = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setFullScreen(this)
        setContentView(R.layout.activity_free_rewards)
        pref = PrefHelper(this@FreeRewardsActivity)
        myHandler = CoroutineExceptionHandler { _, exception ->
            pref.hideProgress()
            Log.e("CoroutineException", "Exception handled: ${exception.localizedMessage}")
        }
        // The Tapjoy calls inside only register callbacks and do not suspend, so this try catches
        // only errors thrown while registering.
        lifecycleScope.launch(myHandler) {
            try {
                // The balance reply is only logged and does not change the screen.
                Tapjoy.getCurrencyBalance(object : TJGetCurrencyBalanceListener {
                    override fun onGetCurrencyBalanceResponse(
                        currencyName: String?,
                        balance: Int
                    ) {
                        Log.i(TAG, "getCurrencyBalance returned $currencyName:$balance")
                    }

                    override fun onGetCurrencyBalanceResponseFailure(error: String?) {
                        Log.i("Tapjoy", "getCurrencyBalance error: $error")
                    }
                })

                // Fires once per earn event. It saves the amount, posts it to the backend in a new
                // coroutine and shows the earned dialog. That dialog and its text view are
                // assigned later in onCreate, so the listener relies on arriving after onCreate
                // ends.
                Tapjoy.setEarnedCurrencyListener { currencyName, amount ->
                    Log.i("Tapjoy", "You've just earned $amount $currencyName")
                    // For example, amount 25 becomes "25" here and is sent to the backend as 25.
                    earnedAmount = amount.toString()
                    earnedCurrencyName = currencyName
                    // The backend call runs separately from the dialog below, so the dialog
                    // appears whether or not the save succeeds.
                    lifecycleScope.launch(myHandler) {
                        try {
                            pref.showProgress(this@FreeRewardsActivity)
                            SaveOfferWallCurrencyApi(earnedAmount)
                        } catch (e: Exception) {
                            pref.hideProgress()
                            runOnUiThread { showMessageInternet(this@FreeRewardsActivity, e) }
                        }
                    }
                    runOnUiThread {
                        txtMessageEarnedTapjoy.text = "You've just earned $earnedAmount $earnedCurrencyName"
                        dialogTapjoyEarned.show()
                    }
                }

            } catch (e: Exception) {
                runOnUiThread { showMessageInternet(this@FreeRewardsActivity, e) }
            }
        }
        // The same event name goes to analytics and to the in-app messaging trigger.
        trackEvent("free_reward_event")
        FirebaseInAppMessaging.getInstance().triggerEvent("free_reward_event")
        FirebaseInAppMessaging.getInstance().addClickListener(this)
        // Creates the offerwall placement before any click can call requestContent on it.
        tapjoy()
        ivFabFreeRewards = findViewById(R.id.ivFabFreeRewards)
        findViewById<ImageView>(R.id.imgBackToolbar).setOnClickListener(this)
        findViewById<HardBoldTextView>(R.id.txtWatchAd).setOnClickListener(this)
        findViewById<HardBoldTextView>(R.id.txtDailyBonus).setOnClickListener(this)
        findViewById<HardBoldTextView>(R.id.txtSubmitQue).setOnClickListener(this)
        findViewById<HardBoldTextView>(R.id.txtShareFreeReward).setOnClickListener(this)
        findViewById<HardBoldTextView>(R.id.txtHighValueRewards).setOnClickListener(this)
        ivFabFreeRewards.setOnClickListener(this)
        findViewById<HardBoldTextView>(R.id.txtToolbar).text = "Free Rewards"
        // Without extras, time is 0 and source is empty, so onBackPressed takes the normal path.
        time = intent.getLongExtra("time", 0)
        source = intent.getStringExtra("source") ?: ""

        // Attaches the user's promo code as custom metadata under the key "referalKey", so the
        // generated link carries it.
        val myRef = BranchUniversalObject()
            .setContentIndexingMode(BranchUniversalObject.CONTENT_INDEX_MODE.PUBLIC)
            .setLocalIndexMode(BranchUniversalObject.CONTENT_INDEX_MODE.PUBLIC)
            .setContentMetadata(
                ContentMetadata().addCustomMetadata(
                    "referalKey",
                    pref.promoCode
                )
            )
        // Runs asynchronously. If it returns an error, referralLink stays empty and a share tap
        // shows "Something went wrong."
        myRef.generateShortUrl(
            this,
            LinkProperties()
        ) { url, error ->
            if (error == null) {
                Log.i("BRANCH SDK", "got my Branch link to share: $url")
                referralLink = url
            }
        }


        // A full-screen dialog with a translucent black backdrop. onContentDismiss shows it after
        // the offerwall closes.
        dialogTapjoy = Dialog(this, android.R.style.Theme_Light)
        dialogTapjoy.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialogTapjoy.window?.setBackgroundDrawable(ColorDrawable(Color.parseColor("#99000000")))
        dialogTapjoy.setContentView(R.layout.dialog_tapjoy)
        txtOkTapjoy = dialogTapjoy.findViewById(R.id.txtOkTapjoy)
        txtOkTapjoy.setOnClickListener {
            dialogTapjoy.dismiss()
        }


        // Built the same way. The earned-currency listener fills in its message and shows it.
        dialogTapjoyEarned = Dialog(this, android.R.style.Theme_Light)
        dialogTapjoyEarned.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialogTapjoyEarned.window?.setBackgroundDrawable(ColorDrawable(Color.parseColor("#99000000")))
        dialogTapjoyEarned.setContentView(R.layout.dialog_tapjoy_earned)
        txtOkEarnedTapjoy = dialogTapjoyEarned.findViewById(R.id.txtOkEarnedTapjoy)
        txtMessageEarnedTapjoy = dialogTapjoyEarned.findViewById(R.id.txtMessageEarnedTapjoy)
        txtOkEarnedTapjoy.setOnClickListener {
            dialogTapjoyEarned.dismiss()
        }
    }

    /**
     * Posts the earned amount with the fixed type "P" and hides the progress dialog once any
     * response arrives. A successful body's message is toasted. For an error, the body is read as
     * JSON, and its "message" opens the block dialog for 401 or 403 or is toasted otherwise.
     * Exceptions from the call or from parsing reach the caller's catch.
     */
    suspend fun SaveOfferWallCurrencyApi(earnedAmount: String) {
        var request = SaveOfferWallCurrencyRequest("P",earnedAmount.toInt())
        val response = RetrofitFactory.api.saveOfferWallCurrency(
            "Bearer ${pref.authToken}",
            request
        )
        pref.hideProgress()

        if (response.isSuccessful) {
            if (response.body() != null) {
                Log.i("200InSaveOferWallCrency", "200InSaveOfferWallCurrencyApi")
                showToasts(this@FreeRewardsActivity, response.body()!!.message)
            }
        } else {
            // getString throws a JSONException if the error body lacks "message", which ends up in
            // the caller's catch block.
            val jObject = JSONObject(response.errorBody()?.string())
            if (response.code() == 401 || response.code() == 403) {

                showDialogBlock(this@FreeRewardsActivity, jObject.getString("message"))

            } else {

                showToasts(this@FreeRewardsActivity, jObject.getString("message"))

            }
        }

    }

    /**
     * The placement is named "Offerwall" and reports to this activity, which drives the onRequest
     * and onContent overrides below.
     */
    private fun tapjoy() {
        tapjoyPlacement = Tapjoy.getPlacement("Offerwall", this)
    }

    /**
     * Compares the clicked view by identity with views looked up by id on each click.
     */
    override fun onClick(v: View?) {
        if (v == findViewById<ImageView>(R.id.imgBackToolbar)) {
            onBackPressed()
        } else if (v == findViewById<HardBoldTextView>(R.id.txtWatchAd)) {
            // The progress dialog stays up through ad loading. A load failure or the later reward
            // call hides it.
            pref.showProgress(this)
            ShowAds()
        } else if (v == findViewById<HardBoldTextView>(R.id.txtDailyBonus)) {
            startActivity(Intent(this, DailyBonusActivity::class.java))
        } else if (v == findViewById<HardBoldTextView>(R.id.txtSubmitQue)) {
            startActivity(Intent(this, SubmitQuestionActivity::class.java))
        } else if (v == findViewById<HardBoldTextView>(R.id.txtShareFreeReward)) {
            if(isNetworkAvailable(this@FreeRewardsActivity)){
                share()
            }
            else{
                showToasts(this@FreeRewardsActivity, "Please check your internet connection and try again.")
            }

        } else if (v == ivFabFreeRewards) {
            // Passes this activity into the sheet. onBuyClick below then refreshes the visibility
            // of the floating button.
            val fragment = BuyProVersionFragment.newInstance(this)
            fragment.show(supportFragmentManager, fragment.tag)
        } else if (v == findViewById<HardBoldTextView>(R.id.txtHighValueRewards)) {
            if(isNetworkAvailable(this@FreeRewardsActivity)) {
                pref.showProgress(this@FreeRewardsActivity)
                // If the SDK has not connected yet, the progress dialog is removed and the tap
                // only logs, with no message to the user.
                if (Tapjoy.isConnected()) {
                    // Starts the chain onRequestSuccess, then onContentReady, and onContentReady
                    // shows the offerwall.
                    tapjoyPlacement.requestContent()
                } else {
                    pref.hideProgress()
                    Log.d(
                        "Tapjoy Demo",
                        "Tapjoy SDK must finish connecting before requesting content."
                    )
                }
            }
            else{
                showToasts(this@FreeRewardsActivity, "Please check your internet connection and try again.")
            }
        }
    }

    private fun share() {
        if (referralLink.length > 0) {
            startActivity(
                Intent(this@FreeRewardsActivity, InvitedFriendsActivity::class.java)
                    .putExtra(
                        "shareContent", resources.getString(R.string.invite_friend_content)
                    ).putExtra("referralLink", referralLink)
                    .putExtra("source", "refer")
            )
        } else {

            showToasts(this@FreeRewardsActivity, "Something went wrong.")
        }
    }

    /**
     * Loads an interstitial and shows it as soon as it loads. Dismissing it credits the reward
     * through EarnByWatchingVideo when online. A load failure hides the progress dialog and calls
     * watchVideo().
     */
    private fun ShowAds() {
        var adRequest = AdRequest.Builder().build()
        InterstitialAd.load(this@FreeRewardsActivity, resources.getString(R.string.interstitial_test_ad_unit_ID), adRequest,
            object : InterstitialAdLoadCallback() {
                override fun onAdLoaded(interstitialAd: InterstitialAd) {
                    super.onAdLoaded(interstitialAd)
                    Log.d(TAG, "Ad was loaded.")
                    mInterstitialAd = interstitialAd
                    if (mInterstitialAd != null) {
                        mInterstitialAd?.show(this@FreeRewardsActivity)
                    } else {
                        Log.d("TAG", "The interstitial ad wasn't ready yet.")
                    }

                    // Attached to the ad that was just shown, so these callbacks govern what
                    // follows the current display.
                    interstitialAd.fullScreenContentCallback =
                        object : FullScreenContentCallback() {
                            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                                super.onAdFailedToShowFullScreenContent(adError)
                                // Hides the progress dialog only if it is visible.
                                if(pref.mDialog!!.isShowing){
                                    pref.hideProgress()
                                }
                                Log.d(TAG, adError.message)
                                mInterstitialAd = null
                            }

                            override fun onAdShowedFullScreenContent() {
                                super.onAdShowedFullScreenContent()
                                // An interstitial can be shown once, so the reference is dropped
                                // as soon as it appears.
                                mInterstitialAd = null

                            }

                            override fun onAdDismissedFullScreenContent() {
                                super.onAdDismissedFullScreenContent()
                                // Without a network, no reward call is made and the user only sees
                                // the toast.
                                if(isNetworkAvailable(this@FreeRewardsActivity)) {
                                    EarnByWatchingVideo()
                                }
                                else{

                                    showToasts(this@FreeRewardsActivity, "Please check your internet connection and try again.")
                                }

                            }

                            override fun onAdImpression() {
                                super.onAdImpression()
                            }
                        }
                }

                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    super.onAdFailedToLoad(loadAdError)
                    if(pref.mDialog!!.isShowing){
                        pref.hideProgress()
                    }
                    Log.d(TAG, loadAdError.message)
                    mInterstitialAd = null
                    watchVideo()
                }
            })
    }

    /**
     * The progress dialog from the ad tap may still be visible, so it is shown again only when
     * hidden. Then the reward API runs. Any exception hides the dialog, clears the ad and shows
     * the network error message.
     */
    fun EarnByWatchingVideo(){
        if(!pref.mDialog!!.isShowing) {
            pref.showProgress(this)
        }
        lifecycleScope.launch(myHandler) {
            try {
                earnByWatchingVideosApi()
            }catch (e:Exception){
                pref.hideProgress()
                mInterstitialAd = null

                showMessageInternet(this@FreeRewardsActivity, e)
            }

        }
    }

    /**
     * Uses the same response handling as SaveOfferWallCurrencyApi: the progress dialog is hidden
     * first, then the message is toasted or shown in the block dialog for 401 or 403.
     */
    private suspend fun earnByWatchingVideosApi() {
        mInterstitialAd = null
        val response = RetrofitFactory.api.earnByWatchingVideos("Bearer ${pref.authToken}")
        pref.hideProgress()

        if (response.isSuccessful) {
            if (response.body() != null) {
                Log.i("200InearnByWatchVideo", "200InearnByWatchingVideos")
                showToasts(this@FreeRewardsActivity, response.body()!!.message)
            }
        } else {
            val jObject = JSONObject(response.errorBody()?.string())
            if (response.code() == 401 || response.code() == 403) {

                showDialogBlock(this@FreeRewardsActivity, jObject.getString("message"))

            } else {

                showToasts(this@FreeRewardsActivity, jObject.getString("message"))

            }
        }

    }

    /**
     * When opened with source "incorrect", returns result code 2 with the same time extra it
     * received, so an incoming time of 30000 goes back as 30000.
     */
    override fun onBackPressed() {
        if (source == "incorrect") {
            setResult(2, Intent().putExtra("time", time))
            finish()
        } else {
            super.onBackPressed()
        }
    }



    /**
     * An isSubscribed() value of 0 shows the pro-version button. Any other value hides it.
     */
    override fun onBuyClick() {
        val status = pref.isSubscribed()
        if (status == 0) {
            ivFabFreeRewards.visibility = View.VISIBLE
        } else {
            ivFabFreeRewards.visibility = View.GONE
        }
    }


    override fun onResume() {
        super.onResume()
        // A new instance and observer on every resume. The matching removal in onPause keeps the
        // toasts from piling up.
        networkConnectivity = NetworkConnectivity(this@FreeRewardsActivity.application)
        networkConnectivity.observe(this, Observer<Boolean> { isConnected ->
            if (isConnected == false) {
                showToasts(this@FreeRewardsActivity, "Please check your internet connection and try again.")
            }
        })
        // Repeats the onBuyClick check, so a subscription bought elsewhere hides the button on
        // return.
        val status = pref.isSubscribed()
        if (status == 0) {
            ivFabFreeRewards.visibility = View.VISIBLE
        } else {
            ivFabFreeRewards.visibility = View.GONE
        }
    }

    /**
     * The request has finished either way, so the progress dialog from the tap is removed.
     */
    override fun onRequestSuccess(placement: TJPlacement?) {
        pref.hideProgress()
        Log.i("onRequestSuccess", placement!!.isContentAvailable.toString())

    }

    override fun onRequestFailure(placement: TJPlacement?, error: TJError?) {
        pref.hideProgress()
    }

    override fun onContentReady(placement: TJPlacement?) {
        pref.hideProgress()
        // Shows the offerwall as soon as its content is ready.
        tapjoyPlacement.showContent()

    }

    override fun onContentShow(placement: TJPlacement?) {

        // If the placement has nothing to display, the progress dialog is removed so the screen
        // does not stay blocked.
        if (!placement!!.isContentAvailable) {
            Log.i("onContentShow", placement.name)
            pref.hideProgress()
        }
    }

    override fun onContentDismiss(placement: TJPlacement?) {
        Log.i("onContentDismiss", placement!!.name)
        // Shows the Tapjoy info dialog every time the offerwall closes.
        dialogTapjoy.show()

    }

    /**
     * Purchase and reward requests are only logged and grant nothing on this screen.
     */
    override fun onPurchaseRequest(placement: TJPlacement?, actionRequest: TJActionRequest?, productId: String?) {

        Log.i("TJPlacement", placement.toString())
        Log.i("TJActionRequest", actionRequest.toString())
        Log.i("String1", productId.toString())
    }

    override fun onRewardRequest(placement: TJPlacement?, actionRequest: TJActionRequest?, rewardId: String?, quantity: Int) {
        Log.i("TJPlacement2", placement.toString())
        Log.i("TJActionRequest2", actionRequest.toString())
        Log.i("String2", rewardId.toString())
        Log.i("Inttt", quantity.toString())
    }

    override fun onClick(placement: TJPlacement?) {
        Log.i("onClick", placement!!.name)

    }

    override fun onPause() {
        super.onPause()
        // The observer added in onResume goes here, so resuming does not pile them up.
        networkConnectivity.removeObservers(this)
    }

    override fun onDestroy() {
        // Matches addClickListener in onCreate, so the messaging instance no longer holds this
        // activity once it is destroyed.
        FirebaseInAppMessaging.getInstance().removeClickListener(this)
        super.onDestroy()
    }

    override fun messageClicked(inAppMessage: InAppMessage, action: Action) {
        val url = action.actionUrl.toString()
        val metaData = inAppMessage.getCampaignMetadata()
    }
}
