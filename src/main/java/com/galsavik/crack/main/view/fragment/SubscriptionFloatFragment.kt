/*
 * Shows a two-plan subscription screen, sells the first plan through Google Play Billing and opens
 * BuyProVersionFragment for the second. onCreate wires the clicks, highlights plan 1 and, when the
 * network is up, connects the BillingClient. Once setup succeeds, querySkuDetails caches the first
 * returned ProductDetails in productDetails, which the buy button later reads. Play returns
 * results through onPurchasesUpdated, which shows progress and runs handlePurchase for each
 * purchase on an IO coroutine guarded by myHandler. handlePurchase acknowledges the purchase, then
 * purchaseSuccessfull reports it to the server, sets PrefHelper flags and closes the screen.
 */
package com.galsavik.crack.main.view.fragment

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.acknowledgePurchase
import com.google.common.collect.ImmutableList
import com.galsavik.crack.R
import com.galsavik.crack.main.listener.BuyClick
import com.galsavik.crack.main.model.PaymentDataClass
import com.galsavik.crack.main.view.SubscriptionDetailActivity
import com.galsavik.crack.utils.PrefHelper
import com.galsavik.crack.utils.RetrofitFactory
import com.galsavik.crack.utils.isNetworkAvailable
import com.galsavik.crack.utils.setFullScreen
import com.galsavik.crack.utils.showDialogBlock
import com.galsavik.crack.utils.showToasts
import com.galsavik.crack.utils.viewUtils.HardBoldTextView

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.json.JSONObject

/**
 * Serves as its own click listener, Play purchase listener and BuyClick receiver, so all of these
 * callbacks land on this one activity instance.
 */
class SubscriptionFloatFragment : AppCompatActivity(), View.OnClickListener,
    PurchasesUpdatedListener, BuyClick {

    /**
     * Assigned only in billingClientInitAndConnection, which onCreate calls only when the network
     * is available; querySkuDetails, the buy button and acknowledgement all need it assigned
     * first.
     */
    private lateinit var billingClient: BillingClient
    /**
     * A value of 1 means the first plan, shown in the clBestValue boxes and bought through Play;
     * any other value means the second plan.
     */
    private var selectedSub: Int = 1
    /**
     * Stays null until the product query returns OK with at least one item; while null, the plan-1
     * buy button only shows an error toast.
     */
    private var productDetails: ProductDetails? = null
    lateinit var pref: PrefHelper

    /**
     * Assigned in onCreate before any purchase coroutine can start; it hides the progress
     * indicator and logs any exception thrown inside handlePurchase.
     */
    private lateinit var myHandler: CoroutineExceptionHandler

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setFullScreen(this@SubscriptionFloatFragment)
        setContentView(R.layout.fragment_subscription_float)
        // pref must exist before myHandler and the purchase callbacks, which all call it.
        pref = PrefHelper(this)

        myHandler = CoroutineExceptionHandler { _, exception ->
            pref.hideProgress()
            Log.e("CoroutineException", "Exception handled: ${exception.localizedMessage}")
        }

        // onClick matches each of these views by lookup, so a listener added here needs a matching
        // branch there.
        findViewById<ImageView>(R.id.imgBackToolbar).setOnClickListener(this)
        findViewById<ConstraintLayout>(R.id.clBestValue).setOnClickListener(this)
        findViewById<ConstraintLayout>(R.id.clMostPopular).setOnClickListener(this)
        findViewById<ConstraintLayout>(R.id.clBestValue2).setOnClickListener(this)
        findViewById<ConstraintLayout>(R.id.clMostPopular2).setOnClickListener(this)
        findViewById<HardBoldTextView>(R.id.tvBuySelectedSub).setOnClickListener(this)
        findViewById<ImageView>(R.id.ivFreqAskQues1).setOnClickListener(this)
        findViewById<ImageView>(R.id.ivFreqAskQues2).setOnClickListener(this)
        findViewById<ImageView>(R.id.ivFreqAskQues3).setOnClickListener(this)

        findViewById<ImageView>(R.id.imgBackToolbar).setImageResource(R.drawable.cancel)

        findViewById<TextView>(R.id.tvTerms).setOnClickListener {
            startActivity(Intent(this, SubscriptionDetailActivity::class.java))
        }

        findViewById<TextView>(R.id.tvTerms2).setOnClickListener {
            startActivity(Intent(this, SubscriptionDetailActivity::class.java))
        }

        setSelectedSubValue(selectedSub)

        // Without a connection no BillingClient is built, so productDetails stays null and buying
        // plan 1 only shows an error toast.
        if (this.isNetworkAvailable()){
            billingClientInitAndConnection()
        }else{
            showToasts(this, "Please check your internet connection and try again.")
        }

    }

    private fun billingClientInitAndConnection() {
        billingClient = BillingClient.newBuilder(this).setListener(this)
            .enablePendingPurchases()
            .build()
        // The connection is set up asynchronously; the product query starts only after setup
        // reports OK.
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    try {
                        // The try only catches errors raised while launching; querySkuDetails just
                        // starts an async query and returns.
                        CoroutineScope(Dispatchers.Main).launch {
                            querySkuDetails()
                        }
                    }catch (e:Exception){
                        showToasts(this@SubscriptionFloatFragment, "Something went wrong.")
                    }
                } else {
                    showToasts(this@SubscriptionFloatFragment, "billing client is not ready")
                }
            }

            // A dropped connection is not retried here.
            override fun onBillingServiceDisconnected() {
            }
        })
    }

    /**
     * Asks for one subscription product. The answer comes back on a callback, so productDetails
     * can still be null if the user taps buy right away.
     */
    fun querySkuDetails() {

        val productList = ImmutableList.of(
            QueryProductDetailsParams.Product.newBuilder()
                .setProductId("com.pharma.pro_daily_bundle_1")
                .setProductType(BillingClient.ProductType.SUBS)
                .build()
        )

        val queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
            .setProductList(productList)
            .build()


        billingClient.queryProductDetailsAsync(queryProductDetailsParams) { billingResult, productDetailsList ->
            // check billingResult
            // process returned productDetailsList
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                // Only the first entry is kept; an empty list or a non-OK result leaves
                // productDetails unchanged.
                if (productDetailsList.size > 0) {
                    productDetails = productDetailsList[0]
                }
            }
        }
    }

    /**
     * Each plan has two boxes that are styled as a pair. Passing 1 highlights clBestValue and
     * clBestValue2; any other value, such as 2, highlights clMostPopular and clMostPopular2 and
     * sets the buy text for that plan.
     */
    private fun setSelectedSubValue(mSelectedSub: Int) {
        if (mSelectedSub == 1) {
            selectedSub = mSelectedSub
            findViewById<ConstraintLayout>(R.id.clBestValue).setBackgroundResource(R.drawable.selected_box)
            findViewById<ConstraintLayout>(R.id.clBestValue2).setBackgroundResource(R.drawable.selected_box)
            findViewById<ConstraintLayout>(R.id.clMostPopular).setBackgroundResource(R.drawable.plan_box)
            findViewById<ConstraintLayout>(R.id.clMostPopular2).setBackgroundResource(R.drawable.plan_box)
            findViewById<HardBoldTextView>(R.id.tvBuySelectedSub).text =
                resources.getString(R.string.pro_daily_sub)
        } else {
            selectedSub = mSelectedSub
            findViewById<ConstraintLayout>(R.id.clBestValue).setBackgroundResource(R.drawable.plan_box)
            findViewById<ConstraintLayout>(R.id.clBestValue2).setBackgroundResource(R.drawable.plan_box)
            findViewById<ConstraintLayout>(R.id.clMostPopular).setBackgroundResource(R.drawable.selected_box)
            findViewById<ConstraintLayout>(R.id.clMostPopular2).setBackgroundResource(R.drawable.selected_box)
            findViewById<HardBoldTextView>(R.id.tvBuySelectedSub).text =
                resources.getString(R.string.pro_version_sub)
        }
    }

    override fun onClick(v: View?) {
        // Each branch looks up its view again and compares it with v; the first match wins, and a
        // view with no branch does nothing.
        when (v) {
            findViewById<ImageView>(R.id.imgBackToolbar) -> {
                super.onBackPressed()
            }
            findViewById<ConstraintLayout>(R.id.clBestValue) -> {
                setSelectedSubValue(1)
            }

            findViewById<ConstraintLayout>(R.id.clBestValue2) -> {
                setSelectedSubValue(1)
            }
            findViewById<ConstraintLayout>(R.id.clMostPopular) -> {
                setSelectedSubValue(2)
            }
            findViewById<ConstraintLayout>(R.id.clMostPopular2) -> {
                setSelectedSubValue(2)
            }
            findViewById<HardBoldTextView>(R.id.tvBuySelectedSub) -> {
                // Only plan 1 goes through the Play billing flow; the other plan opens
                // BuyProVersionFragment instead.
                if (selectedSub == 1) {
                    productDetails?.let {
                        // "productDetails" is filled in by queryProductDetailsAsync()
                        val offerToken = it.subscriptionOfferDetails?.get(0)?.offerToken

                        // The list always holds exactly one element, which is null when there is
                        // no offer token.
                        val productDetailsParamsList =
                            listOf(
                                offerToken?.let { it1 ->
                                    BillingFlowParams.ProductDetailsParams.newBuilder()
                                        .setProductDetails(it)
                                        .setOfferToken(it1)
                                        .build()
                                }
                            )

                        val billingFlowParams = BillingFlowParams.newBuilder()
                            .setProductDetailsParamsList(productDetailsParamsList)
                            .build()

                        // The outcome is not returned here; Play delivers it later to
                        // onPurchasesUpdated.
                        billingClient.launchBillingFlow(this, billingFlowParams)
                    }
                    // This check runs after the let block, so a missing productDetails (no
                    // network, failed query or unfinished query) gives a toast instead of a
                    // billing flow.
                    if (productDetails == null) {
                        showToasts(this, "Something went wrong.")
                    }
                } else {
                    val buyProVersionFragment =
                        BuyProVersionFragment.newInstance(this)
                    buyProVersionFragment.show(
                        supportFragmentManager,
                        buyProVersionFragment.tag
                    )
                }

            }
            // Each question icon only reveals its answer; no branch hides an answer again.
            findViewById<ImageView>(R.id.ivFreqAskQues1) -> {
                findViewById<HardBoldTextView>(R.id.tvFreqAskAns1).visibility = View.VISIBLE
            }
            findViewById<ImageView>(R.id.ivFreqAskQues2) -> {
                findViewById<HardBoldTextView>(R.id.tvFreqAskAns2).visibility = View.VISIBLE
            }
            findViewById<ImageView>(R.id.ivFreqAskQues3) -> {
                findViewById<HardBoldTextView>(R.id.tvFreqAskAns3).visibility = View.VISIBLE
            }
        }
    }

    override fun onPurchasesUpdated(
        billingResult: BillingResult,
        purchases: MutableList<Purchase>?
    ) {
        // Purchases are handled only when the result is OK and the list is non-null. A user cancel
        // is ignored, and any other code is only logged.
        if (billingResult?.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {

            for (purchase in purchases) {
                try {
                    // Progress is shown once per purchase; it is hidden later by
                    // purchaseSuccessfull or by myHandler.
                    pref.showProgress(this)
                    // Each purchase gets its own IO coroutine. Exceptions inside it go to
                    // myHandler, not to the surrounding catch, which only sees errors from
                    // showProgress or launch.
                    CoroutineScope(Dispatchers.IO).launch(myHandler) {
                        handlePurchase(purchase)
                    }
                } catch (e: Exception) {
                    pref.hideProgress()
                    Log.i("exceptionInPurchaseUpdate", e.message.toString())
                }
            }
        } else if (billingResult.responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
            // Handle an error caused by a user cancelling the purchase flow.
        } else {

            Log.i("NotOkInPurchaseUpdate", "Resonse code not ok InPurchaseUpdate")
        }
    }


    private suspend fun handlePurchase(purchase: Purchase) {
        // Purchases that are not in the PURCHASED state, and purchases already acknowledged, skip
        // both acknowledgement and the server report.
        if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {

            if (!purchase.isAcknowledged) {
                val acknowledgePurchaseParams =
                    AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.purchaseToken)
                // acknowledgePurchase here is the billing-ktx suspend extension, so the coroutine
                // waits for Play's reply before reporting to the server.
                val ackPurchaseResult = withContext(Dispatchers.IO) {
                    billingClient.acknowledgePurchase(
                        acknowledgePurchaseParams.build()
                    )
                }

                // Grant entitlement to the user.
                purchaseSuccessfull(details = purchase.toString())
            }
        }
    }

    /**
     * Runs on the purchase's IO coroutine. It sends the purchase's toString() text as the details
     * field, together with fixed values, through a suspend Retrofit call that uses the stored auth
     * token as a Bearer header.
     */
    private suspend fun purchaseSuccessfull(details: String) {

        val paymentDataClass = PaymentDataClass(9, "PD", 10000, details, "A")

        val response = RetrofitFactory.api.submitPaymentData(
            "Bearer " + pref.authToken,
            paymentDataClass
        )

        // isSuccessful covers every 2xx code, but only exactly 200 sets the subscription flags and
        // closes the screen; any other 2xx code just hides progress.
        if (response.isSuccessful) {

            pref.hideProgress()
            if (response.code() == 200) {
                pref.isSubscribed = 1
                pref.isProDailyBundleSubscribed = 1

                // Posted to the UI thread because this code runs on an IO coroutine.
                runOnUiThread {
                    showToasts(this, response.body()?.message.toString())
                }
                finish()
            }
        } else {
            pref.hideProgress()

            val eResponse = response.errorBody()

            // The error body is parsed as JSON and must carry a "message" field; if parsing or
            // getString throws, the exception goes to myHandler.
            val res = JSONObject(eResponse?.string())

            // A 401 or 403 shows a blocking dialog; any other error code shows a toast with the
            // same message.
            if (response.code() == 401 || response.code() == 403) {
                showDialogBlock(
                    this,
                    res.getString("message")
                )
            } else {
                showToasts(this, res.getString("message"))
            }
        }
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onBuyClick() {
        finish()
    }

}
