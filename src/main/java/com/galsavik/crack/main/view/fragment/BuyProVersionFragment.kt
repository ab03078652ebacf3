/*
 * Sells a one-time in-app product through Google Play Billing inside a dialog, then reports the
 * purchase to the backend and refreshes the cached categories. onViewCreated connects the
 * BillingClient when the network is up, and a successful setup queries the product details into
 * PRO_VERSION, which the buy button needs before it can start a purchase. Play reports results to
 * onPurchasesUpdated, which consumes each purchased item. UserSubscription and purchaseSuccessfull
 * then post the payment record, and fetchcategory stores categories, image URLs and the subscribed
 * flag in PrefHelper before calling buyClick and dismissing. When setup fails, rlBuy is hidden and
 * rlOk is shown, so the user can only close the dialog.
 */
package com.galsavik.crack.main.view.fragment

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.app.Activity
import android.content.Context

import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.consumePurchase
import com.anjlab.android.iab.v3.BillingProcessor
import com.google.gson.Gson
import com.galsavik.crack.R
import com.galsavik.crack.data.model.categoryModels.CategoryModel
import com.galsavik.crack.main.listener.BuyClick
import com.galsavik.crack.main.model.PaymentDataClass
import com.galsavik.crack.utils.PrefHelper
import com.galsavik.crack.utils.RetrofitFactory
import com.galsavik.crack.utils.S3Utils
import com.galsavik.crack.utils.isNetworkAvailable
import com.galsavik.crack.utils.showDialogBlock
import com.galsavik.crack.utils.showMessageInternet
import com.galsavik.crack.utils.showToast
import com.galsavik.crack.utils.showToasts
import com.galsavik.crack.utils.viewUtils.RegularTextView

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.json.JSONObject

/**
 * Serves as the click listener for its four controls and as the PurchasesUpdatedListener
 * registered on its own BillingClient.
 */
class BuyProVersionFragment : DialogFragment(), View.OnClickListener,
    PurchasesUpdatedListener {
    private var PRODUCT_ID = "com.pharma.pro_version"
    /**
     * Holds the first SkuDetails from querySkuDetails and stays null until that query succeeds.
     * While it is null, onClick refuses to start a purchase.
     */
    private var PRO_VERSION: SkuDetails? = null
    private var bp: BillingProcessor? = null
    /**
     * Sent with type as the mId and type fields of the payment record that handlePurchase submits
     * after a consumed purchase.
     */
    private var drug_store_id = 2
    private var type = "PV"
    private lateinit var rlBuy: RelativeLayout
    private lateinit var rlOk: RelativeLayout

    /**
     * Assigned in onViewCreated and passed to getMasterCategory's coroutine, so an uncaught
     * failure there hides the progress and is logged instead of propagating.
     */
    lateinit var myHandler: CoroutineExceptionHandler

    lateinit var mcontext: Context
    private val skuList = java.util.ArrayList<String>()
    private var readyToPurchase = false

    lateinit var pref: PrefHelper
    /**
     * Both lists are only appended to by fetchcategory, and listImages[i] is the signed URL for
     * listCategory[i].
     */
    var listCategory = ArrayList<CategoryModel>()
    var listImages = ArrayList<String>()

    private lateinit var billingClient: BillingClient

    companion object {
        /**
         * Stored on the companion, so it is shared by every instance and set by the latest
         * newInstance call. fetchcategory calls it, which throws if newInstance was never used.
         */
        lateinit var buyClick: BuyClick

        fun newInstance(click: BuyClick): BuyProVersionFragment {
            buyClick = click
            val newFragment = BuyProVersionFragment()
            return newFragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Must be the hosting activity, because onClick casts it to Activity for
        // launchBillingFlow. It is set here because onCreateView runs before onViewCreated and
        // every later callback.
        mcontext = requireActivity()
        // The double-bang requires the fragment to be shown as a dialog, since the window is
        // reached through dialog.
        dialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.parseColor("#99000000")))
        return inflater.inflate(R.layout.fragment_buy_pro_version, container, false)
    }

    override fun getTheme(): Int {
        return R.style.Theme_Design_Light
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val imgCloseProVer = view.findViewById<ImageView>(R.id.imgCloseProVer)
        val txtBuyProVer = view.findViewById<RegularTextView>(R.id.txtBuyProVer)
        val imgCloseOkProVer = view.findViewById<ImageView>(R.id.imgCloseOkProVer)
        val txtOkProVer = view.findViewById<RegularTextView>(R.id.txtOkProVer)
        rlBuy = view.findViewById(R.id.rlBuy)
        rlOk = view.findViewById(R.id.rlOk)
        imgCloseProVer.setOnClickListener(this)
        txtBuyProVer.setOnClickListener(this)
        imgCloseOkProVer.setOnClickListener(this)
        txtOkProVer.setOnClickListener(this)
        // This single id is the only product querySkuDetails asks Play for.
        skuList.add("com.pharma.pro_version")

        pref = PrefHelper(mcontext)
        // Implemented as a context element keyed by CoroutineExceptionHandler so it can be passed
        // directly to launch.
        myHandler = object : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
            override fun handleException(context: CoroutineContext, exception: Throwable) {
                pref.hideProgress()
                Log.e("CoroutineException", "Exception handled: ${exception.localizedMessage}")
            }
        }
        // Without a network the billing client is never built. A later buy tap then finds
        // PRO_VERSION null and only shows a toast.
        if (isNetworkAvailable(mcontext))  {
            billingClientInitAndConnection()
        } else {
            showToasts(requireActivity(), "Please check your internet connection and try again.")
        }
    }

    private fun billingClientInitAndConnection() {
        // Purchase results from this client arrive in this fragment's onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(mcontext)
            .setListener(this)
            .enablePendingPurchases()
            .build()

        // start the connection after initializing the billing client
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingServiceDisconnected() {

            }

            override fun onBillingSetupFinished(billingResult: BillingResult) {

                val responseCode = billingResult.responseCode
                // Any setup code other than OK leaves only the close option visible.
                if (responseCode == BillingClient.BillingResponseCode.OK) {
                    // connection successful, load the product details
                    try {
                        CoroutineScope(Dispatchers.Main).launch {
                            querySkuDetails()
                        }
                    } catch (e: Exception) {
                        rlBuy.visibility = View.GONE
                        rlOk.visibility = View.VISIBLE
                        showToast(mcontext, "Something went wrong.")
                    }
                } else {
                    rlBuy.visibility = View.GONE
                    rlOk.visibility = View.VISIBLE
                    Log.i("serviceNotConnect", "service did not connect")
                    showToast(mcontext, "billing client is not ready")
                }
            }
        })
    }

    /**
     * Builds an INAPP query for skuList and, if the client is connected, starts it. The outcome is
     * handled entirely in the callback.
     */
    private suspend fun querySkuDetails() {

        // we are checking if the connection is established or not
        if (billingClient.isReady) {

            // at last set the type of sku process
            val params = SkuDetailsParams.newBuilder()
            params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP)

            // query the details of the products on the IO dispatcher
            withContext(Dispatchers.IO){
                // querySkuDetailsAsync returns at once, so the IO context only covers starting the
                // query. The result is delivered later to the callback.
                params.build()?.let { billingClient.querySkuDetailsAsync(it) { billingResult, skuDetailsList ->
                    if(billingResult.responseCode != BillingClient.BillingResponseCode.OK || skuDetailsList.isNullOrEmpty()){
                        // no product details available, only the close option is shown
                        rlBuy.visibility = View.GONE
                        rlOk.visibility = View.VISIBLE
                        Log.i("skuDetailsListNull", "skuDetailsListNull")
                    } else {
                        // Only the first entry is kept. With one id in skuList, that entry is the
                        // pro product.
                        PRO_VERSION = skuDetailsList[0]
                    }

                }
                }
            }


        } else {
            rlBuy.visibility = View.GONE
            rlOk.visibility = View.VISIBLE
            Log.i("billingzclientNotReady", "billingzclientNotReady")

        }
    }

    /**
     * Both close icons and the OK text just dismiss. Only the buy text starts a purchase.
     */
    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.imgCloseProVer -> dismiss()
            R.id.txtBuyProVer -> {
                if(PRO_VERSION != null) {
                    val billingFlowParams = BillingFlowParams.newBuilder()
                        .setSkuDetails(PRO_VERSION!!)
                        .build()
                    // Opens Play's purchase screen. The result is not returned here but comes
                    // later through onPurchasesUpdated.
                    billingClient.launchBillingFlow(mcontext as Activity, billingFlowParams)
                } else {
                    showToast(mcontext, "Something went wrong.")
                }
            }
            R.id.imgCloseOkProVer -> dismiss()
            R.id.txtOkProVer -> dismiss()
        }
    }

    /**
     * launchWhenResumed keeps the block suspended while the fragment is below the resumed state.
     * Exceptions from the network call are caught here, and the user is told through
     * showMessageInternet.
     */
    private fun UserSubscription(
        mId: Int,
        type: String,
        earning: Long,
        details: String
    ) {
        lifecycleScope.launchWhenResumed {
            try {

                purchaseSuccessfull(mId, type, earning, details)

            } catch (e: Exception) {
                pref.hideProgress()
                showMessageInternet(mcontext.applicationContext, e)
            }
        }
    }

    /**
     * Shows progress and posts a PaymentDataClass with the fixed code "A" and the bearer token. On
     * a successful response with a body, progress stays visible while getMasterCategory runs, and
     * fetchcategory later hides it.
     */
    private suspend fun purchaseSuccessfull(
        mId: Int,
        type: String,
        earning: Long,
        details: String
    ) {
        pref.showProgress(mcontext)
        val pdc =
            PaymentDataClass(mId, type, earning, details, "A")
        val response = RetrofitFactory.getApi()
            .submitPaymentData(
                "Bearer " + pref.getAuthToken(),
                pdc
            )
        if (response.isSuccessful) {
            if (response.body() != null) {
                getMasterCategory()
                val resposeResult = response.body()
                Log.i("messagess", resposeResult?.message.toString())

            }
        } else {
            pref.hideProgress()
            dismiss()
            try {
                // The error body is parsed as JSON for its message. A body that is not JSON throws
                // into the catch below.
                val jObjError = JSONObject(response.errorBody()?.string())
                // 401 and 403 get the blocking dialog, while any other failure code gets a toast
                // with the server message.
                if (response.code() == 401 || response.code() == 403) {
                    showDialogBlock(mcontext.applicationContext, jObjError.getString("message"))
                } else
                    showToasts(requireActivity(), jObjError.getString("message"))
            } catch (e: java.lang.Exception) {
                showMessageInternet(mcontext.applicationContext, e)
            }
        }
    }

private fun getMasterCategory(){
    // Runs fetchcategory with myHandler. The try/catch also reports any failure to the user and
    // hides the progress.
    lifecycleScope.launch(myHandler) {
        try {
            fetchcategory()
        } catch (e:Exception){
            pref.hideProgress()
            showMessageInternet(requireActivity(),e)}
    }
}
    /**
     * For example, 3 categories returned produce 3 signed URLs in the same order. Both lists are
     * saved as JSON, the subscribed flag becomes 1, the host is notified and the dialog closes. An
     * empty list only hides the progress and leaves the flag unchanged.
     */
    private suspend fun fetchcategory() {

            val response = RetrofitFactory.getApi().getcategory(
                "Bearer " + pref.getAuthToken()

            )
            if (response.isSuccessful) {
                val resposeResult = response.body()
                if (resposeResult != null) {
                    listCategory.addAll(resposeResult)
                    if (listCategory.isNotEmpty()) {
                        var gson = Gson()
                        var json = gson.toJson(listCategory)
                        pref.setListCategory(json)
                        for (i in 0 until listCategory.size) {
                            var url = S3Utils.generateS3ShareUrl(
                                mcontext,
                                listCategory.get(i).image_url
                            )
                            listImages.add(url)
                        }
                        var jsonImage = gson.toJson(listImages)
                        pref.setListImage(jsonImage)
                        pref.setSubscribed(1)
                        buyClick.onBuyClick()
                        dismiss()
                    }
                    pref.hideProgress()
                }


            } else {


                pref.hideProgress()
                // This parse has no local try, so a non-JSON error body throws up to
                // getMasterCategory's catch.
                val jObjError = JSONObject(response.errorBody()?.string())

                if (response.code() == 401 || response.code() == 403) {
                    showDialogBlock(requireActivity(), jObjError.getString("message"))
                } else
                    showToasts(requireActivity(), jObjError.getString("message"))


            }
    }





        /**
         * Each purchase gets its own main-thread coroutine. USER_CANCELED and every other non-OK
         * code cause no action.
         */
        override fun onPurchasesUpdated(
            billingResult: BillingResult,
            purchases: MutableList<Purchase>?
        ) {
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
                for (purchase in purchases) {
                    try {
                        CoroutineScope(Dispatchers.Main).launch {
                            handlePurchase(purchase)
                        }
                    }catch (e: Exception) {
                        showToast(mcontext, "Something went wrong.")
                        rlBuy.visibility = View.GONE
                        rlOk.visibility = View.VISIBLE
                    }
                }
            } else if (billingResult.responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
                // purchase canceled by the user
            }
        }

    /**
     * Pending or other non-PURCHASED states are ignored. The purchase is consumed first, so the
     * same product can be bought again, and the backend is only told after consumption returns OK.
     */
    private suspend fun handlePurchase(purchase: Purchase) {

        if (purchase.purchaseState != Purchase.PurchaseState.PURCHASED) {
            return
        }
        try {
            val consumeParams = ConsumeParams.newBuilder()
                .setPurchaseToken(purchase.purchaseToken)
                .build()
            val result = withContext(Dispatchers.IO){
                billingClient.consumePurchase(consumeParams)
            }
            if (result.billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
                showToast(mcontext, "Something went wrong.")
                return
            }
            try {
                // Sends 0 as earning and the purchase's string form as details. UserSubscription
                // only launches a coroutine and catches its own failures, so this catch only sees
                // errors from launching it.
                UserSubscription(drug_store_id, type, 0, purchase.toString())
                Log.i("purchase", purchase.orderId.toString())
            } catch (e: Exception) {
                showToast(mcontext, "Something went wrong.")
            }
        }catch (e:Exception){
            showToast(mcontext, "Something went wrong.")
        }

    }
}
