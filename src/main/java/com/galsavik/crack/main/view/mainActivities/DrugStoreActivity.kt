/*
 * Runs the store screen where the user spends pills on extras or buys pill packs and subscriptions
 * through Google Play billing. On start it waits for the network to be reported as connected,
 * loads the store list from the server, fills a RecyclerView and asks the billing processor which
 * subscriptions are active. Tapping an item writes the shared fields type, PRODUCT_ID, earning and
 * drug_store_id and opens a dialog. The dialog's quantity buttons rewrite PRODUCT_ID and earning,
 * and its buy button starts a billing purchase or subscription. When billing reports success,
 * onProductPurchased posts those shared fields to the server, and the reply updates the
 * subscription flags and the list.
 */
package com.galsavik.crack.main.view.mainActivities

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView

import com.anjlab.android.iab.v3.BillingProcessor
import com.anjlab.android.iab.v3.TransactionDetails
import com.google.firebase.inappmessaging.FirebaseInAppMessaging
import com.google.firebase.inappmessaging.FirebaseInAppMessagingClickListener
import com.google.firebase.inappmessaging.model.Action
import com.google.firebase.inappmessaging.model.InAppMessage
import com.galsavik.crack.R
import com.galsavik.crack.data.model.EmailSupportModel
import com.galsavik.crack.data.model.drug_store.GetMasterDrugModel
import com.galsavik.crack.data.model.drug_store.Getdrug
import com.galsavik.crack.data.model.earn.EarnLivesTimeRespinFiftyRequest
import com.galsavik.crack.databinding.DialogProStartPackBinding
import com.galsavik.crack.main.adapter.DrugStoreAdapter
import com.galsavik.crack.main.model.PaymentDataClass
import com.galsavik.crack.main.view.SubscriptionDetailActivity
import com.galsavik.crack.main.view.fragment.SubscriptionFloatFragment
import com.galsavik.crack.utils.NetworkConnectivity
import com.galsavik.crack.utils.PrefHelper
import com.galsavik.crack.utils.RetrofitFactory
import com.galsavik.crack.utils.dialogInitialize
import com.galsavik.crack.utils.isNetworkAvailable
import com.galsavik.crack.utils.setFullScreen
import com.galsavik.crack.utils.showDialogBlock
import com.galsavik.crack.utils.showMessageInternet
import com.galsavik.crack.utils.showToasts
import com.galsavik.crack.utils.trackEvent
import com.galsavik.crack.utils.viewUtils.HardBoldTextView
import com.galsavik.crack.utils.viewUtils.RegularTextView

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.launch

import org.json.JSONObject

/**
 * Acts as its own billing handler, click listener for the toolbar and bottom icons, and Firebase
 * in-app message click listener. The purchase flow depends on fields that are set in onItemClick
 * and read later in the billing callbacks, so they must not be cleared between the dialog opening
 * and the purchase finishing.
 */
class DrugStoreActivity : AppCompatActivity(), BillingProcessor.IBillingHandler, View.OnClickListener, FirebaseInAppMessagingClickListener {

    /**
     * Created and initialized in initAll and released in onDestroy; several calls use !! on it, so
     * it must exist before any list item or purchase callback runs.
     */
    private var bp: BillingProcessor? = null
    lateinit var pref: PrefHelper
    lateinit var myHandler: CoroutineExceptionHandler
    /**
     * Indexed by adapter position: onItemClick reads the id at the tapped position, and
     * fetchMasterdrug reads entries 9, 10 and 11 for the bottom pill labels.
     */
    var listDrugStore = ArrayList<Getdrug>()
    lateinit var adapter: DrugStoreAdapter
    private var networkConnectivity: NetworkConnectivity? = null
    /**
     * Store product id that the next purchase or subscribe call uses and that onProductPurchased
     * consumes; onItemClick sets it and the quantity buttons in the dialogs rewrite it.
     */
    private var PRODUCT_ID = ""
    /**
     * Short type code sent to the server with each purchase; purchaseSuccessfull switches on it to
     * decide which flags and rows to update.
     */
    private var type = ""
    /**
     * Either "PILL_BUNDLE" or "PILL_MEGA_BUNDLE", set by onItemClick for positions 4 and 5; the
     * quantity handlers in dilog25and75Pills pick their price table and multiplier from it.
     */
    private var FromPillBundleOrPillMegaBundle = ""
    /**
     * Server id of the last tapped store entry, taken from listDrugStore in onItemClick and sent
     * with the payment data.
     */
    private var drug_store_id = 0
    /**
     * Set only after a successful store list response, so later connectivity events do not reload
     * the list; purchaseSuccessfull clears it for type PD to force a reload.
     */
    private var masterDrugApiCalled = false
    /**
     * Amount sent to the server with a purchase, computed from quantity: 1000 per unit for pill
     * packs, 2500 for the bundle and 7500 for the mega bundle.
     */
    private var earning: Long = 0
    /**
     * Both come from the launching intent; when source is "incorrect", onBackPressed returns time
     * to the caller.
     */
    var source =""
    var time: Long = 0
    /**
     * Results of the billing processor's isSubscribed checks in fetchMasterdrug, later copied into
     * the integer flags in the companion object.
     */
    var isProDailySubsActive: Boolean = false
    var isDailyPackSubsActive: Boolean = false
    var isDailyBundleSubsActive: Boolean = false
    /**
     * Flags held on the class rather than the instance, so other classes can read them through
     * DrugStoreActivity; 1 means active. fetchMasterdrug and purchaseSuccessfull write them.
     */
    companion object {
        var isSubscribed: Int = 0
        var dailyPack: Int = 0
        var dailyBundle: Int = 0
        var proDailyBundle: Int = 0
    }
    /**
     * Becomes true only in onBillingInitialized; every buy button that goes through billing checks
     * it and shows a toast instead of purchasing while it is false.
     */
    private var readyToPurchase = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setFullScreen(this)
        setContentView(R.layout.activity_drug_store)
        // initAll must run first because it creates pref and the coroutine handler, which the
        // click handlers and the network observer use.
        initAll()
        listener()
        trackEvent("drug_store_event")
        //FIREBASE IN APP
        FirebaseInAppMessaging.getInstance().triggerEvent("drug_store_event")
        // Paired with removeClickListener in onDestroy so the singleton does not keep a reference
        // to a destroyed activity.
        FirebaseInAppMessaging.getInstance().addClickListener(this)
        // Hides the down arrow once the scroll view reaches the bottom and shows it again
        // otherwise.
        findViewById<NestedScrollView>(R.id.nsvDrugStore).viewTreeObserver.addOnScrollChangedListener {
            if (findViewById<NestedScrollView>(R.id.nsvDrugStore) != null) {

                // Bottom is reached when the child's bottom edge is no greater than visible height
                // plus scroll offset; for example, child bottom 2000, height 800 and scrollY 1200
                // gives 2000 <= 2000, so the arrow hides.
                if (findViewById<NestedScrollView>(R.id.nsvDrugStore).getChildAt(0).bottom <= (findViewById<NestedScrollView>(R.id.nsvDrugStore).height + findViewById<NestedScrollView>(R.id.nsvDrugStore).scrollY))
                    findViewById<ImageView>(R.id.ivDown).visibility = View.INVISIBLE
                else findViewById<ImageView>(R.id.ivDown).visibility = View.VISIBLE
            }
        }
    }

    private fun listener() {
        // All these views route to onClick, which picks the action by view id.
        findViewById<ImageView>(R.id.imgBackToolbarMultiColor).setOnClickListener(this)

        findViewById<ImageView>(R.id.imgDefault).setOnClickListener(this)
        findViewById<ImageView>(R.id.imgDefault2).setOnClickListener(this)
        findViewById<ImageView>(R.id.imgDefault3).setOnClickListener(this)
        findViewById<RegularTextView>(R.id.txtSurvey).setOnClickListener(this)
    }

    private fun initAll() {
        // pref and myHandler are assigned before initMsterDrug because the observer callback it
        // registers uses both.
        pref = PrefHelper(this)
        myHandler = DrugStoreCoroutineExceptionHandler(CoroutineExceptionHandler, this)
        findViewById<HardBoldTextView>(R.id.txtToolLime).text = "Drug"
        findViewById<HardBoldTextView>(R.id.txtToolWlidStraw).text = "Store"
        time = intent.getLongExtra("time", 0)
        source = intent.getStringExtra("source") ?: ""
        initMsterDrug()
        // Billing setup finishes asynchronously; onBillingInitialized then sets readyToPurchase.
        bp = BillingProcessor.newBillingProcessor(this, resources.getString(R.string.license_key), this)
        bp?.initialize()
        // Placeholder only; fetchMasterdrug replaces the list with the server's list.
        listDrugStore = ArrayList()

    }

    // dialog1k pill increments decrements
    private fun dialogOneK() {
        // Builds a quantity picker for pill packs that runs from 1 to 10. Each step maps the
        // quantity to a fixed price label and product id and sets earning to quantity times 1000.
        // The onItemClick call for position 2 sets the starting product and earning for quantity
        // 1.
        val dialog = Dialog(this, android.R.style.Theme_Light)
        dialog.dialogInitialize(R.layout.dialog_onek_pills)
        val imgClose1K = dialog.findViewById<ImageView>(R.id.imgClose1k)
        val txtBuy1K = dialog.findViewById<TextView>(R.id.txtBuy1K)
        val imgDec1K = dialog.findViewById<ImageView>(R.id.imgDec1K)
        val imgInc1K = dialog.findViewById<ImageView>(R.id.imgInc1K)
        val txtQuantity1K = dialog.findViewById<HardBoldTextView>(R.id.txtQuantity1K)
        val txtBuy1KPrice = dialog.findViewById<TextView>(R.id.txtBuy1KPrice)
        // Starts at 1, which matches the base pill pack product and the earning of 1000 set by
        // onItemClick.
        txtQuantity1K.text = "1"
        // Decrement is ignored at 1. The displayed text is parsed back to an int on each tap, so
        // zero-padded values such as "05" still parse to 5.
        imgDec1K.setOnClickListener {
            val quantity = Integer.parseInt(txtQuantity1K.text.toString())
            if (quantity != 1) {
                val dec_quantity = getDecrement(quantity)
                // For quantities 2 to 9 the new value is shown zero-padded and mapped to its
                // product; for example, "03" goes down to "02", $1.99, pill_pack_2, and earning
                // 2000.
                if (quantity < 10) {
                    txtQuantity1K.text = "0" + dec_quantity
                    when (dec_quantity) {
                        1 -> {
                            txtBuy1KPrice.text = "$0.99"
                            PRODUCT_ID = "com.pharma.pill_pack"
                        }
                        2 -> {
                            txtBuy1KPrice.text = "$1.99"
                            PRODUCT_ID = "com.pharma.pill_pack_2"


                        }
                        3 -> {
                            txtBuy1KPrice.text = "$2.99"
                            PRODUCT_ID = "com.pharma.pill_pack_3"

                        }
                        4 -> {
                            txtBuy1KPrice.text = "$3.99"
                            PRODUCT_ID = "com.pharma.pill_pack_4"
                        }
                        5 -> {
                            txtBuy1KPrice.text = "$4.99"
                            PRODUCT_ID = "com.pharma.pill_pack_5"

                        }
                        6 -> {
                            txtBuy1KPrice.text = "$5.99"
                            PRODUCT_ID = "com.pharma.pill_pack_6"


                        }
                        7 -> {
                            txtBuy1KPrice.text = "$6.99"
                            PRODUCT_ID = "com.pharma.pill_pack_7"

                        }
                        8 -> {
                            txtBuy1KPrice.text = "$7.99"
                            PRODUCT_ID = "com.pharma.pill_pack_8"
                        }
                        9 -> {
                            txtBuy1KPrice.text = "$8.99"
                            PRODUCT_ID = "com.pharma.pill_pack_9"

                        }
                    }

                } else {

                    // Only reached from 10, which steps down to 9 and is written without zero
                    // padding.
                    txtBuy1KPrice.text = "$8.99"
                    PRODUCT_ID = "com.pharma.pill_pack_9"
                    txtQuantity1K.text = dec_quantity.toString()

                }
                // Runs for every accepted decrement, so earning always follows the shown quantity.
                earning = ((dec_quantity * 1000).toLong())

            }

        }
        imgInc1K.setOnClickListener {
            // Increment stops at 10; from 10, the next value 11 fails the check and nothing
            // changes.
            var inc_quantity = getIncrement(Integer.parseInt(txtQuantity1K.text.toString()))
            if (inc_quantity <= 10) {
                if (inc_quantity < 10) {
                    txtQuantity1K.text = "0" + inc_quantity
                    when (inc_quantity) {
                        2 -> {
                            txtBuy1KPrice.text = "$1.99"
                            PRODUCT_ID = "com.pharma.pill_pack_2"


                        }
                        3 -> {
                            txtBuy1KPrice.text = "$2.99"
                            PRODUCT_ID = "com.pharma.pill_pack_3"

                        }
                        4 -> {
                            txtBuy1KPrice.text = "$3.99"
                            PRODUCT_ID = "com.pharma.pill_pack_4"
                        }
                        5 -> {
                            txtBuy1KPrice.text = "$4.99"
                            PRODUCT_ID = "com.pharma.pill_pack_5"

                        }
                        6 -> {
                            txtBuy1KPrice.text = "$5.99"
                            PRODUCT_ID = "com.pharma.pill_pack_6"


                        }
                        7 -> {
                            txtBuy1KPrice.text = "$6.99"
                            PRODUCT_ID = "com.pharma.pill_pack_7"

                        }
                        8 -> {
                            txtBuy1KPrice.text = "$7.99"
                            PRODUCT_ID = "com.pharma.pill_pack_8"
                        }
                        9 -> {
                            txtBuy1KPrice.text = "$8.99"
                            PRODUCT_ID = "com.pharma.pill_pack_9"

                        }
                    }
                } else {
                    // Reached only when moving from 9 to 10: $9.99, pill_pack_10 and earning
                    // 10000.
                    txtBuy1KPrice.text = "$9.99"
                    PRODUCT_ID = "com.pharma.pill_pack_10"
                    txtQuantity1K.text = inc_quantity.toString()
                }
                earning = (inc_quantity * 1000).toLong()
            }
        }
        imgClose1K.setOnClickListener {
            dialog.dismiss()
        }
        txtBuy1K.setOnClickListener {
            // The dialog closes before the purchase starts, so a later change of quantity means
            // tapping the store item again, which resets to quantity 1.
            dialog.dismiss()
            if (readyToPurchase) {
                // Consumes the current product, calling a second time if the first call returns
                // false, then starts a one-time purchase for it; the result arrives in
                // onProductPurchased or onBillingError.
                if (!bp?.consumePurchase(PRODUCT_ID)!!) {
                    bp?.consumePurchase(PRODUCT_ID)
                }
                bp?.purchase(this, PRODUCT_ID)
            } else {
                Toast.makeText(this, "Unable to initiate purchase", Toast.LENGTH_SHORT).show()
            }
        }
        dialog.show()
    }

    // get increment number
    private fun getIncrement(i: Int): Int {
        // Plain step of one; the callers enforce the 1 to 10 bounds.
        return i + 1
    }

    // get decrement number
    private fun getDecrement(i: Int): Int {
        return i - 1
    }

    // dialog to purchase 3m and 6m pack
    private fun dialogDailyPackAndBundle() {
        // Shows the offer for the two subscription types and reads type when it is built, so
        // onItemClick sets type before calling it. Any type other than DP gets the second text
        // set, which is the one used for DB.
        val dialog = Dialog(this, android.R.style.Theme_Light)
        dialog.dialogInitialize(R.layout.dialog_3m6m)
        val imgClose3m6m = dialog.findViewById<ImageView>(R.id.imgClose3m6m)
        val txtBuy3m6m = dialog.findViewById<TextView>(R.id.txtBuy3m6m)
        val txtDailyVal = dialog.findViewById<TextView>(R.id.txtDailyVal)
        val txtDuration = dialog.findViewById<TextView>(R.id.txtDuration)
        val txtPrice = dialog.findViewById<TextView>(R.id.txtPrice3M6m)
        val txtSubscription = dialog.findViewById<TextView>(R.id.txtSubscription)

        // For DP the dialog is shown here as well as at the end of the method.
        if (type == "DP") {
            txtDailyVal.text = "$1.50 Daily Value X 90 Days\n= $135 Total Value"
            txtDuration.text = "3 Months Subscription\n($3.33/Month)"
            txtPrice.text = "$9.99"
            dialog.show()
        } else {
            txtDailyVal.text = "$10 Daily Value X 180 Days\n= $1800 Total Value"
            txtDuration.text = "6 Months Subscription\n($4.165/Month)"
            txtPrice.text = "$24.99"
        }

        // Opens the subscription details screen without closing the dialog.
        txtSubscription.setOnClickListener {
            val intent = Intent(this, SubscriptionDetailActivity::class.java)
            startActivity(intent)
        }
        imgClose3m6m.setOnClickListener {
            dialog.dismiss()
        }
        txtBuy3m6m.setOnClickListener {
            dialog.dismiss()
            if (readyToPurchase) {
                if (!bp?.consumePurchase(PRODUCT_ID)!!) {
                    bp?.consumePurchase(PRODUCT_ID)
                }
                // Uses subscribe, not purchase, so the product id must be a subscription;
                // onItemClick sets it to pharma_daily_pack or daily_bundle.
                bp?.subscribe(this, PRODUCT_ID)
            } else {
                Toast.makeText(this, "Unable to initiate purchase", Toast.LENGTH_SHORT).show()
            }

        }
        dialog.show()
    }

    // dialog to purchase 25 and 75 pills
    private fun dilog25and75Pills(position: Int) {
        // Builds the quantity picker for the pill bundle (position 4) and the mega bundle (any
        // other position). The position fixes the starting labels, while
        // FromPillBundleOrPillMegaBundle, read on each tap, picks the price table and multiplier.
        // Both start at quantity 1 with the base product set by onItemClick.
        val dialog = Dialog(this, android.R.style.Theme_Light)
        dialog.dialogInitialize(R.layout.dialog_25and75_pills)
        val close25and75 = dialog.findViewById<ImageView>(R.id.imgClose25and75)
        val buy25and75 = dialog.findViewById<TextView>(R.id.txtBuy25and75)
        val freepills = dialog.findViewById<TextView>(R.id.txtFreepills)
        val quantityPills = dialog.findViewById<TextView>(R.id.txtQuantityPills)
        val priceBuy = dialog.findViewById<TextView>(R.id.txtPrice25and75)
        val IMG_DEC = dialog.findViewById<ImageView>(R.id.imgDecr2575)
        val IMG_INC = dialog.findViewById<ImageView>(R.id.imgIncr2575)
        val QUANTITY_VALUES = dialog.findViewById<TextView>(R.id.txtQuantity2575)

        if (position == 4) {
            freepills.text = "500"
            // Adds an underline flag to the existing paint flags, keeping any flags already set.
            freepills.paintFlags = freepills.paintFlags or Paint.UNDERLINE_TEXT_FLAG
            quantityPills.text = "2500"
            priceBuy.text = "$1.99"
            QUANTITY_VALUES.text = "1"

        } else {
            freepills.text = "2500"
            freepills.paintFlags = freepills.paintFlags or Paint.UNDERLINE_TEXT_FLAG
            quantityPills.text = "7500"
            priceBuy.text = "$4.99"
            QUANTITY_VALUES.text = "1"
        }
        close25and75.setOnClickListener {
            // Closing puts the price label and quantity back to their starting values before the
            // dialog is dismissed.
            when {
                FromPillBundleOrPillMegaBundle == "PILL_BUNDLE" -> {
                    priceBuy.text = "$1.99"
                }
                FromPillBundleOrPillMegaBundle == "PILL_MEGA_BUNDLE" -> {
                    priceBuy.text = "$4.99"
                }
            }
            QUANTITY_VALUES.text = "01"
            dialog.dismiss()


        }
        buy25and75.setOnClickListener {
            dialog.dismiss()
            if (readyToPurchase) {
                // Same consume-then-purchase order as the other one-time products; the result
                // comes back through onProductPurchased.
                if (!bp?.consumePurchase(PRODUCT_ID)!!) {
                    bp?.consumePurchase(PRODUCT_ID)
                }
                bp?.purchase(this, PRODUCT_ID)
            } else {
                Toast.makeText(this, "Unable to initiate purchase", Toast.LENGTH_SHORT).show()
            }
        }
        IMG_INC.setOnClickListener {

            // Bounded to 10 in the same way as the pill pack picker; any value above 10 is
            // ignored.
            var inc_quantity = getIncrement(Integer.parseInt(QUANTITY_VALUES.text.toString()))
            if (inc_quantity <= 10) {
                if (inc_quantity < 10) {
                    // Steps from 2 to 9 show a zero-padded value. For example, the bundle at "02"
                    // going up gives "03", $5.99, pill_bundle_3 and earning 7500.
                    QUANTITY_VALUES.text = "0" + inc_quantity
                    when {
                        FromPillBundleOrPillMegaBundle == "PILL_BUNDLE" -> {
                            when (inc_quantity) {
                                2 -> {
                                    priceBuy.text = "$3.99"
                                    PRODUCT_ID = "com.pharma.pill_bundle_2"
                                }
                                3 -> {
                                    priceBuy.text = "$5.99"
                                    PRODUCT_ID = "com.pharma.pill_bundle_3"
                                }
                                4 -> {
                                    priceBuy.text = "$7.99"
                                    PRODUCT_ID = "com.pharma.pill_bundle_4"
                                }
                                5 -> {
                                    priceBuy.text = "$9.99"
                                    PRODUCT_ID = "com.pharma.pill_bundle_5"
                                }
                                6 -> {
                                    priceBuy.text = "$11.99"
                                    PRODUCT_ID = "com.pharma.pill_bundle_6"
                                }
                                7 -> {
                                    priceBuy.text = "$13.99"
                                    PRODUCT_ID = "com.pharma.pill_bundle_7"
                                }
                                8 -> {
                                    priceBuy.text = "$15.99"
                                    PRODUCT_ID = "com.pharma.pill_bundle_8"
                                }
                                9 -> {
                                    priceBuy.text = "$16.99"
                                    PRODUCT_ID = "com.pharma.pill_bundle_9"
                                }
                            }
                        }
                        FromPillBundleOrPillMegaBundle == "PILL_MEGA_BUNDLE" -> {
                            when (inc_quantity) {
                                2 -> {
                                    priceBuy.text = "$9.99"
                                    PRODUCT_ID = "com.pharma.pill_mega_bundle_2"
                                }
                                3 -> {
                                    priceBuy.text = "$14.99"
                                    PRODUCT_ID = "com.pharma.pill_mega_bundle_3"
                                }
                                4 -> {
                                    priceBuy.text = "$19.99"
                                    PRODUCT_ID = "com.pharma.pill_mega_bundle_4"
                                }
                                5 -> {
                                    priceBuy.text = "$24.99"
                                    PRODUCT_ID = "com.pharma.pill_mega_bundle_5"
                                }
                                6 -> {
                                    priceBuy.text = "$29.99"
                                    PRODUCT_ID = "com.pharma.pill_mega_bundle_6"
                                }
                                7 -> {
                                    priceBuy.text = "$34.99"
                                    PRODUCT_ID = "com.pharma.pill_mega_bundle_7"
                                }
                                8 -> {
                                    priceBuy.text = "$39.99"
                                    PRODUCT_ID = "com.pharma.pill_mega_bundle_8"
                                }
                                9 -> {
                                    priceBuy.text = "$43.99"
                                    PRODUCT_ID = "com.pharma.pill_mega_bundle_9"
                                }
                            }
                        }
                    }
                } else {
                    // Step to 10 maps to product suffix _10: $19.99 for the bundle or $49.99 for
                    // the mega bundle.
                    when {
                        FromPillBundleOrPillMegaBundle == "PILL_BUNDLE" -> {
                            priceBuy.text = "$19.99"
                            PRODUCT_ID = "com.pharma.pill_bundle_10"
                            QUANTITY_VALUES.text = inc_quantity.toString()
                        }

                        FromPillBundleOrPillMegaBundle == "PILL_MEGA_BUNDLE" -> {
                            priceBuy.text = "$49.99"
                            PRODUCT_ID = "com.pharma.pill_mega_bundle_10"
                            QUANTITY_VALUES.text = inc_quantity.toString()
                        }
                    }
                }

                when {
                    // Earning is quantity times the per-unit amount; for example, mega bundle at 4
                    // gives 4 × 7500 = 30000.
                    FromPillBundleOrPillMegaBundle == "PILL_BUNDLE" -> earning = (inc_quantity * 2500).toLong()

                    FromPillBundleOrPillMegaBundle == "PILL_MEGA_BUNDLE" -> earning = (inc_quantity * 7500).toLong()
                }
            }
        }

        IMG_DEC.setOnClickListener {

            // Decrement is ignored at 1; otherwise it goes down one step and maps the new value
            // with the same tables as increment.
            val quantity = Integer.parseInt(QUANTITY_VALUES.text.toString())
            if (quantity != 1) {
                val dec_quantity = getDecrement(quantity)
                if (quantity < 10) {
                    QUANTITY_VALUES.text = "0" + dec_quantity
                    when {
                        FromPillBundleOrPillMegaBundle == "PILL_BUNDLE" -> {
                            when (dec_quantity) {
                                // Step down to 1 restores the base product id, which has no
                                // numeric suffix.
                                1 -> {
                                    priceBuy.text = "$1.99"
                                    PRODUCT_ID = "com.pharma.pill_bundle"
                                }
                                2 -> {
                                    priceBuy.text = "$3.99"
                                    PRODUCT_ID = "com.pharma.pill_bundle_2"
                                }
                                3 -> {
                                    priceBuy.text = "$5.99"
                                    PRODUCT_ID = "com.pharma.pill_bundle_3"
                                }
                                4 -> {
                                    priceBuy.text = "$7.99"
                                    PRODUCT_ID = "com.pharma.pill_bundle_4"
                                }
                                5 -> {
                                    priceBuy.text = "$9.99"
                                    PRODUCT_ID = "com.pharma.pill_bundle_5"
                                }
                                6 -> {
                                    priceBuy.text = "$11.99"
                                    PRODUCT_ID = "com.pharma.pill_bundle_6"
                                }
                                7 -> {
                                    priceBuy.text = "$13.99"
                                    PRODUCT_ID = "com.pharma.pill_bundle_7"
                                }
                                8 -> {
                                    priceBuy.text = "$15.99"
                                    PRODUCT_ID = "com.pharma.pill_bundle_8"
                                }
                                9 -> {
                                    priceBuy.text = "$16.99"
                                    PRODUCT_ID = "com.pharma.pill_bundle_9"
                                }
                            }
                        }
                        FromPillBundleOrPillMegaBundle == "PILL_MEGA_BUNDLE" -> {
                            when (dec_quantity) {
                                1 -> {
                                    priceBuy.text = "$4.99"
                                    PRODUCT_ID = "com.pharma.pill_mega_bundle"
                                }
                                2 -> {
                                    priceBuy.text = "$9.99"
                                    PRODUCT_ID = "com.pharma.pill_mega_bundle_2"
                                }
                                3 -> {
                                    priceBuy.text = "$14.99"
                                    PRODUCT_ID = "com.pharma.pill_mega_bundle_3"
                                }
                                4 -> {
                                    priceBuy.text = "$19.99"
                                    PRODUCT_ID = "com.pharma.pill_mega_bundle_4"
                                }
                                5 -> {
                                    priceBuy.text = "$24.99"
                                    PRODUCT_ID = "com.pharma.pill_mega_bundle_5"
                                }
                                6 -> {
                                    priceBuy.text = "$29.99"
                                    PRODUCT_ID = "com.pharma.pill_mega_bundle_6"
                                }
                                7 -> {
                                    priceBuy.text = "$34.99"
                                    PRODUCT_ID = "com.pharma.pill_mega_bundle_7"
                                }
                                8 -> {
                                    priceBuy.text = "$39.99"
                                    PRODUCT_ID = "com.pharma.pill_mega_bundle_8"
                                }
                                9 -> {
                                    priceBuy.text = "$43.99"
                                    PRODUCT_ID = "com.pharma.pill_mega_bundle_9"
                                }
                            }
                        }
                    }
                } else {
                    when {
                        // Only the step from 10 to 9 lands here, and the value is written without
                        // zero padding.
                        FromPillBundleOrPillMegaBundle == "PILL_BUNDLE" -> {
                            priceBuy.text = "$16.99"
                            QUANTITY_VALUES.text = dec_quantity.toString()
                            PRODUCT_ID = "com.pharma.pill_bundle_9"
                        }
                        FromPillBundleOrPillMegaBundle == "PILL_MEGA_BUNDLE" -> {
                            priceBuy.text = "$43.99"
                            QUANTITY_VALUES.text = dec_quantity.toString()
                            PRODUCT_ID = "com.pharma.pill_mega_bundle_9"
                        }
                    }
                }

                when {
                    // Bundle at 3 going down to 2 gives 2 × 2500 = 5000.
                    FromPillBundleOrPillMegaBundle == "PILL_BUNDLE" -> earning = dec_quantity * 2500.toLong()
                    FromPillBundleOrPillMegaBundle == "PILL_MEGA_BUNDLE" -> earning = dec_quantity * 7500.toLong()
                }
            }
        }
        dialog.show()
    }

    //DIALOG OF PAYMENT IS UNSUCCESSFUL
    private fun dialogUnsuccessful() {
        // Shown from onBillingError; both buttons only dismiss it.
        val dialog = Dialog(this, android.R.style.Theme_Light)
        dialog.dialogInitialize(R.layout.dialog_purchase_unsuccessful)
        val imgClose = dialog.findViewById<ImageView>(R.id.imgCloseUnsuccess)
        val imgOk = dialog.findViewById<RegularTextView>(R.id.imgOkUnsuccess)
        imgOk.setOnClickListener {
            dialog.dismiss()
        }
        imgClose.setOnClickListener {
            dialog.dismiss()
        }
        dialog.show()
    }


    // dialog for PRO START PACK
private fun dialogProStartPack(){
    // Uses view binding rather than dialogInitialize, so the window setup below is done by hand.
    val binding = DialogProStartPackBinding.inflate(layoutInflater)
    val dialog = Dialog(this, android.R.style.Theme_Light)
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
    // Semi-transparent dark background behind the dialog content.
    dialog.window?.setBackgroundDrawable(ColorDrawable(Color.parseColor("#99000000")))
    dialog.setContentView(binding.root)
    // Back press cannot close it; only the close button dismisses it.
    dialog.setCancelable(false)
    binding.imgCloseStartPack.setOnClickListener {
        dialog.dismiss()
    }
    binding.txtBuyStartPack.setOnClickListener {
        dialog.dismiss()
        // No billing step here: the server is called directly with the fixed amount 1000 and empty
        // details. A 204 reply is reported as not having enough pills for the starter pack.
        UserSubscription(drug_store_id, type, 1000,"")
    }
    dialog.show()
}

    // dialog when user has free pro version
    private fun dialogFreeProVersion() {
        // Offers the pro daily bundle subscription. onItemClick sets type PD and the product id
        // when it opens this dialog.
        val dialog = Dialog(this, android.R.style.Theme_Light)
        dialog.dialogInitialize(R.layout.dialog_free_pro_ver)
        val imgCloseProVer = dialog.findViewById<ImageView>(R.id.imgCloseFreePro)
        val txtBuyFreePro = dialog.findViewById<TextView>(R.id.txtBuyFreePro)
        val txtFreeVersion = dialog.findViewById<TextView>(R.id.txtFreeprover)
        txtFreeVersion.paintFlags = txtFreeVersion.paintFlags or Paint.UNDERLINE_TEXT_FLAG
        // Opens the screen named SubscriptionFloatFragment as an activity.
        txtFreeVersion.setOnClickListener {
            startActivity(Intent(this, SubscriptionFloatFragment::class.java))
        }
        val txtSubscription = dialog.findViewById<TextView>(R.id.txtSubscription)
        txtSubscription.setOnClickListener {
            val intent = Intent(this, SubscriptionDetailActivity::class.java)
            startActivity(intent)
        }
        imgCloseProVer.setOnClickListener {
            dialog.dismiss()
        }
        txtBuyFreePro.setOnClickListener {
            dialog.dismiss()
            if (readyToPurchase) {
                if (!bp?.consumePurchase(PRODUCT_ID)!!) {
                    bp?.consumePurchase(PRODUCT_ID)
                }
                // Starts a subscription for the pro daily bundle product; success returns through
                // onProductPurchased and then purchaseSuccessfull with type PD.
                bp?.subscribe(this, PRODUCT_ID)
            } else {
                Toast.makeText(this, "Unable to initiate purchase", Toast.LENGTH_SHORT).show()
            }
        }
        dialog.show()
    }


    // dialog for purchase pro version
    private fun dialogProVersion() {
        // Offers the pro version as a one-time purchase; onItemClick sets type PV and the product
        // id.
        val dialog = Dialog(this, android.R.style.Theme_Light)
        dialog.dialogInitialize(R.layout.dialog_proversion)
        val imgClose = dialog.findViewById<ImageView>(R.id.imgCloseProVer)
        val txtBuyProVer = dialog.findViewById<TextView>(R.id.txtBuyProVer)
        imgClose.setOnClickListener {
            dialog.dismiss()
        }
        txtBuyProVer.setOnClickListener {
            dialog.dismiss()
            if (readyToPurchase) {
                // Logs the product id about to be purchased.
                Log.i("productid", PRODUCT_ID)
                if (!bp?.consumePurchase(PRODUCT_ID)!!) {
                    bp?.consumePurchase(PRODUCT_ID)
                }
                bp?.purchase(this, PRODUCT_ID)
            } else {
                Toast.makeText(this, "Unable to initiate purchase", Toast.LENGTH_SHORT).show()
            }
        }
        dialog.show()

    }

    // on product purchase initiate
    override fun onProductPurchased(productId: String, details: TransactionDetails?) {
        // Called by the billing processor after a purchase or subscription succeeds. The progress
        // indicator stays up until purchaseSuccessfull or its error path hides it.
        pref.showProgress(this)
        // Consumes PRODUCT_ID, the field value chosen in the dialog, not the productId argument.
        if (!bp?.consumePurchase(PRODUCT_ID)!!) {
            bp?.consumePurchase(PRODUCT_ID)
        }
        // If details is null, toString gives the text "null", which is sent as is.
        UserSubscription(drug_store_id, type, earning, details.toString())
    }

    // successful production api
    private fun UserSubscription(drug_store_id: Int, type: String, earning: Long, details: String) {
        // Runs the server call on the activity's lifecycle scope, so it is cancelled if the
        // activity is destroyed. The local catch hides progress and reports the error; myHandler
        // covers anything the catch misses.
        lifecycleScope.launch(myHandler) {
            try {
                purchaseSuccessfull(drug_store_id, type, earning, details)
            } catch (e: Exception) {
                pref.hideProgress()
                showMessageInternet(this@DrugStoreActivity, e)
            }
        }
    }

    /**
     * Posts the purchase to the server with the platform code "A" and applies the result. In the
     * success range, 200 shows the server message and 204 shows the not-enough-pills text. When a
     * body is present, the type code decides which flag to set and which row to refresh.
     */
    private suspend fun purchaseSuccessfull(drug_store_id: Int, type: String, earning: Long, details: String) {
        val response = RetrofitFactory.api.submitPaymentData("Bearer " + pref.getAuthToken(), PaymentDataClass(drug_store_id, type, earning, details, "A"))
        if (response.isSuccessful) {
            pref.hideProgress()
            var resp: EmailSupportModel? = null
            // The body is read here only for 200; the block below reads it again to decide whether
            // to update flags.
            if(response.code()==200){
                resp = response.body()
                showToasts(this, resp?.message.toString())
            }else if(response.code()==204){
                showToasts(this, "You don't have enough pills to buy Pro Starter pack.")
            }

            if (response.body() != null) {
                val obj: EmailSupportModel? = response.body()
                when {
                    // PV and PS both mark the user as subscribed, locally and in prefs, and
                    // refresh all rows because subscription affects which offers are active.
                    type == "PV" || type =="PS" -> {
                        isSubscribed =1
                        pref.setSubscribed(1)
                        adapter.notifyDataSetChanged()
                    }
                }
                when {
                    type == "DP" -> {
                        dailyPack =1
                        // Row 6 is the DP item, matching the position that onItemClick uses for
                        // DP.
                        adapter.notifyItemChanged(6)
                    }
                }
                when {
                    type == "DB" -> {
                        dailyBundle =1
                        // Row 7 is the DB item, matching onItemClick position 7.
                        adapter.notifyItemChanged(7)
                    }
                }
                when {
                    type == "PD" -> {
                        pref.setSubscribed(1)
                        pref.setProDailyBundleSubscribed(1)
                        // Clearing the flag lets initMsterDrug fetch the list again, and
                        // fetchMasterdrug then recomputes proDailyBundle from billing.
                        masterDrugApiCalled=false
                        initMsterDrug()
                    }
                }
            }

        } else {
            pref.hideProgress()
            // The error body is expected to be JSON with a message field; 401 and 403 show the
            // blocking dialog, and any other code shows a toast.
            val jObjError = JSONObject(response.errorBody()?.string())
            if (response.code() == 401 || response.code() == 403) {
                showDialogBlock(this, jObjError.getString("message"))
            } else showToasts(this, jObjError.getString("message"))
        }
    }

    override fun onBillingError(errorCode: Int, error: Throwable?) {
        // Any billing error, including a cancelled purchase, shows the unsuccessful dialog; the
        // code and cause are not used.
        dialogUnsuccessful()
    }

    override fun onBillingInitialized() {
        // Buy buttons check this flag before calling purchase or subscribe.
        readyToPurchase = true
    }

    override fun onPurchaseHistoryRestored() {
        // purchase has been restored from google
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Lets the billing processor handle purchase results first; other results go to the
        // default handler. bp must already be set, which initAll does.
        if (!bp!!.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    // initialize master drug api
    private fun initMsterDrug() {
        // Creates a new connectivity observer bound to this activity's lifecycle. Each call adds
        // one more observer, and purchaseSuccessfull calls this again for type PD.
        networkConnectivity = NetworkConnectivity(application)
        networkConnectivity!!.observe(this, DrugStoreObserver { isConnected ->
            if (isConnected == true && !masterDrugApiCalled) {
                pref.showProgress(this)
                lifecycleScope.launch(myHandler) {
                    initMasterDrug()
                }
            }
        })
    }

    /**
     * Fetches the store list, reveals the store views and builds the adapter. The subscription
     * flag comes from the server, while the daily pack, daily bundle and pro daily bundle flags
     * come from the billing processor's local subscription check.
     */
    internal suspend fun fetchMasterdrug() {
        val response = RetrofitFactory.api.getMasterDrug("Bearer " + pref.getAuthToken())
        if (response.isSuccessful) {
            // Set before the body check, so a successful response with an empty body also stops
            // further loads.
            masterDrugApiCalled = true
            val model: GetMasterDrugModel? = response.body()
            if (model != null) {
                findViewById<ImageView>(R.id.imgSquareBg).visibility = View.VISIBLE
                findViewById<RecyclerView>(R.id.rvDrugstore).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.layout_bottom_pills).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.ivDown).visibility = View.VISIBLE
                findViewById<HardBoldTextView>(R.id.txtChildren).visibility = View.VISIBLE
                findViewById<RegularTextView>(R.id.txtSurvey).visibility = View.VISIBLE

                pref.hideProgress()
                listDrugStore = model.getdrug
                // Server value decides pro access; positions 1, 3 and 7 in onItemClick check it.
                isSubscribed = model.is_subscribed
                // Each check uses !! on bp, so the billing processor must exist before the list
                // loads.
                isDailyBundleSubsActive = bp?.isSubscribed("daily_bundle")!!
                isDailyPackSubsActive = bp?.isSubscribed("pharma_daily_pack")!!
                isProDailySubsActive = bp?.isSubscribed("com.pharma.pro_daily_bundle_1")!!
                proDailyBundle = if (isProDailySubsActive) 1 else 0
                dailyPack = if (isDailyPackSubsActive) 1 else 0
                dailyBundle = if (isDailyBundleSubsActive) 1 else 0
                // A new adapter is built on every load, which also replaces the adapter field that
                // purchaseSuccessfull refreshes.
                adapter = DrugStoreAdapter(this, listDrugStore, DrugStoreItemClickListener(this))
                findViewById<RecyclerView>(R.id.rvDrugstore).adapter = adapter
                // Needs at least 12 entries; fewer would throw on these index reads. Entries 9 to
                // 11 supply the pill counts for the three bottom icons.
                findViewById<HardBoldTextView>(R.id.txtBottomPillsFifty).text = listDrugStore[9].pills.toString() + " pills"
                findViewById<HardBoldTextView>(R.id.txtBottomPillsTime).text = listDrugStore[10].pills.toString() + " pills"
                findViewById<HardBoldTextView>(R.id.txtBottomPillsSpin).text = listDrugStore[11].pills.toString() + " pills"

            }
        } else {
            pref.hideProgress()
            val jObjError = JSONObject(response.errorBody()?.string())
            if (response.code() == 401 || response.code() == 403) {
                showDialogBlock(this, jObjError.getString("message"))
            } else showToasts(this, jObjError.getString("message"))
        }

    }

    // on item click
    internal fun onItemClick(position: Int) {
        // Maps a list position to an action. Most purchasable items set type, PRODUCT_ID and
        // earning for the later billing callback, and some positions are skipped when a
        // conflicting subscription is active. Every tap, including a skipped one, then records the
        // entry's server id.
        when (position) {
            0 -> {
                // Position 0 does not go through billing; it calls the lives endpoint directly.
                earnLives()
                pref.showProgress(this)
            }
            1 -> {
                // Pro version is offered only when neither the server subscription flag nor the
                // pro daily bundle is active.
                if (isSubscribed != 1 && proDailyBundle != 1) {
                    dialogProVersion()
                    type = "PV"
                    PRODUCT_ID = "com.pharma.pro_version"
                }
            }
            2 -> {
                // The dialog is shown before the fields are set, which works because they are read
                // only when a button is tapped.
                dialogOneK()
                type = "PP"
                PRODUCT_ID = "com.pharma.pill_pack"
                earning = 1000
            }

            3 -> {
                // Start pack is skipped in the same conditions as the pro version.
                if (proDailyBundle != 1 && isSubscribed != 1) {
                    dialogProStartPack()
                    type = "PS"
                }
            }
            4 -> {
                // The position argument picks the dialog's starting labels: 4 for the bundle, 5
                // for the mega bundle.
                dilog25and75Pills(4)
                type = "PB"
                FromPillBundleOrPillMegaBundle = "PILL_BUNDLE"
                PRODUCT_ID = "com.pharma.pill_bundle"
                earning = 2500
            }
            5 -> {
                dilog25and75Pills(5)
                type = "PM"
                FromPillBundleOrPillMegaBundle = "PILL_MEGA_BUNDLE"
                PRODUCT_ID = "com.pharma.pill_mega_bundle"
                earning = 7500
            }
            6 -> {
                // Daily pack is offered only when no daily pack, daily bundle or pro daily bundle
                // is active. type is set before the dialog is built because
                // dialogDailyPackAndBundle reads it then.
                if (dailyPack != 1 && dailyBundle != 1 && proDailyBundle != 1) {
                    type = "DP"
                    dialogDailyPackAndBundle()
                    PRODUCT_ID = "pharma_daily_pack"
                    earning = 1500

                    // CONSUME PURCHASE
                    if (!bp?.consumePurchase("pharma_daily_pack")!!) {
                        bp?.consumePurchase(PRODUCT_ID)
                    }
                }

            }
            7 -> {
                // Daily bundle is skipped while subscribed, or while the daily bundle or pro daily
                // bundle is active; type DB is set before the dialog reads it.
                if (dailyBundle != 1 && isSubscribed != 1 && proDailyBundle != 1) {
                    type = "DB"
                    dialogDailyPackAndBundle()
                    PRODUCT_ID = "daily_bundle"
                    earning = 10000

                    // CONSUME PURCHASE BEFORE SUBSCRIPTION
                    if (!bp?.consumePurchase("daily_bundle")!!) {
                        bp?.consumePurchase(PRODUCT_ID)
                    }
                }
            }
            8 -> {
                // Pro daily bundle is offered only while neither it nor the daily bundle is
                // active.
                if (proDailyBundle != 1 && dailyBundle != 1) {
                    dialogFreeProVersion()
                    type = "PD"
                    PRODUCT_ID = "com.pharma.pro_daily_bundle_1"
                    earning = 10000
                    // CONSUME PURCHASE BEFORE SUBSCRIPTION
                    if (!bp?.consumePurchase("com.pharma.pro_daily_bundle_1")!!) {
                        bp?.consumePurchase(PRODUCT_ID)
                    }
                }
            }
        }

        // Runs for every position, including skipped offers, so the position must be a valid index
        // in listDrugStore.
        drug_store_id = listDrugStore[position].id
        Log.i("drug_store_id", drug_store_id.toString())
    }

    // earn lives from drug store
    private fun earnLives() {
        // Same launch-and-catch pattern as UserSubscription; onItemClick shows progress, and the
        // response handler hides it.
        lifecycleScope.launch(myHandler) {
            try {
                earnLivesApi()
            } catch (e: Exception) {
                pref.hideProgress()
                showMessageInternet(this@DrugStoreActivity, e)
            }
        }
    }

    private suspend fun earnLivesApi() {
        // The request carries a fixed reason text and the value 500; the time stop, respin and
        // fifty-fifty requests use 250.
        val request = EarnLivesTimeRespinFiftyRequest("through drug store", 500)
        val response = RetrofitFactory.api.userEarnLives("Bearer " + pref.getAuthToken(), request)
        // 200 shows the server message and 204 the not-enough-pills text; any other code is
        // handled as an error with a JSON message.
        if (response.code()== 200) {
            showToasts(this, response.body()!!.message)
            pref.hideProgress()
        } else if(response.code()== 204){
            showToasts(this, "You don't have enough pills to buy life.")
            pref.hideProgress()
        }else {
            pref.hideProgress()
            // Reads the message from the JSON error body; 401 and 403 show the blocking dialog
            // instead of a toast.
            val jObjError = JSONObject(response.errorBody()?.string())
            if (response.code() == 401 || response.code() == 403) {

                showDialogBlock(this, jObjError.getString("message"))
            } else showToasts(this, jObjError.getString("message"))
        }
    }

    // earn time stop from drug store
    private fun earnTimeStop() {
        // Started from the second bottom icon through onClick.
        lifecycleScope.launch(myHandler) {
            try {
                earnTimeStopApi()
            } catch (e: Exception) {
                pref.hideProgress()
                showMessageInternet(this@DrugStoreActivity, e)
            }
        }
    }

    private suspend fun earnTimeStopApi() {
        // Same request shape as lives with the value 250, sent to the time stop endpoint.
        val request = EarnLivesTimeRespinFiftyRequest("through drug store", 250)
        val response = RetrofitFactory.api.userEarnTimeStop("Bearer " + pref.getAuthToken(), request)
        if (response.code() == 200) {
            showToasts(this, response.body()!!.message)
            pref.hideProgress()
        }else if(response.code()== 204){
            showToasts(this, "You don't have enough pills to buy Time Stop.")
            pref.hideProgress()
        } else {
            pref.hideProgress()
            val jObjError = JSONObject(response.errorBody()?.string())
            if (response.code() == 401 || response.code() == 403) {
                showDialogBlock(this, jObjError.getString("message"))
            } else showToasts(this, jObjError.getString("message"))
        }
    }

    // earn re spin from drug store
    private fun earnRespin() {
        // Started from the third bottom icon through onClick.
        lifecycleScope.launch(myHandler) {
            try {
                earnRespinApi()
            } catch (e: Exception) {
                pref.hideProgress()
                showMessageInternet(this@DrugStoreActivity, e)
            }
        }
    }

    private suspend fun earnRespinApi() {
        // Same request shape and value 250, sent to the respin endpoint; the replies are handled
        // like the other earn calls.
        val request = EarnLivesTimeRespinFiftyRequest("through drug store", 250)
        val response = RetrofitFactory.api.userEarnRespin("Bearer " + pref.getAuthToken(), request)
        if (response.code() == 200) {
            showToasts(this, response.body()!!.message)
            pref.hideProgress()
        }else if(response.code()== 204){
            showToasts(this, "You don't have enough pills to buy Respin.")
            pref.hideProgress()
        } else {
            pref.hideProgress()
            val jObjError = JSONObject(response.errorBody()?.string())
            if (response.code() == 401 || response.code() == 403) {
                showDialogBlock(this, jObjError.getString("message"))
            } else showToasts(this, jObjError.getString("message"))
        }
    }

    // earn fifty fifty from drug store
    private fun earnFiftyFifty() {
        // Started from the first bottom icon through onClick.
        lifecycleScope.launch(myHandler) {
            try {
                earnFiftyFiftyApi()
            } catch (e: Exception) {
                pref.hideProgress()
                showMessageInternet(this@DrugStoreActivity, e)
            }
        }
    }

    private suspend fun earnFiftyFiftyApi() {
        // Same request shape and value 250, sent to the fifty-fifty endpoint.
        val request = EarnLivesTimeRespinFiftyRequest("through drug store", 250)
        val response = RetrofitFactory.api.userEarnFiftyFifty("Bearer " + pref.getAuthToken(), request)
        if (response.code()== 200) {
            // Here progress is hidden before the toast, the reverse of the other earn handlers;
            // either way, every branch hides it.
            pref.hideProgress()
            showToasts(this, response.body()!!.message)
        }else if(response.code()== 204){
            pref.hideProgress()
            showToasts(this, "You don't have enough pills to buy fifty fifty.")
        } else {
            pref.hideProgress()
            val jObjError = JSONObject(response.errorBody()?.string())
            if (response.code() == 401 || response.code() == 403) {
                showDialogBlock(this, jObjError.getString("message"))
            } else showToasts(this, jObjError.getString("message"))
        }
    }

    override fun onClick(v: View?) {
        // A null view or an unknown id falls through and does nothing.
        when (v?.id) {
            R.id.imgBackToolbarMultiColor -> {
                onBackPressed()
            }

            R.id.txtSurvey -> {
                // Opens an external shop page in a browser only when online; a failed launch is
                // reported through the internet error message.
                if (isNetworkAvailable(this)) {
                    try {
                        val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse("https://shop.example/shop-products/"))
                        startActivity(browserIntent)
                    } catch (e: Exception) {
                        showMessageInternet(this, e)

                    }
                } else {
                    showToasts(this, "Please check your internet connection and try again.")
                }
            }

            R.id.imgDefault -> {
                // Each bottom icon starts its server call and shows progress; the call's response
                // or catch block hides it.
                earnFiftyFifty()
                pref.showProgress(this)
            }
            R.id.imgDefault2 -> {
                earnTimeStop()
                pref.showProgress(this)
            }
            R.id.imgDefault3 -> {
                earnRespin()
                pref.showProgress(this)
            }
        }
    }

    override fun onBackPressed() {
        // When opened with source "incorrect", returns result code 3 with the time value received
        // in the intent, so the caller can restore its state; otherwise the screen closes
        // normally.
        if(source == "incorrect"){
            setResult(3, Intent().putExtra("time", time))
            finish()
        }else super.onBackPressed()
    }

    override fun onDestroy() {
        // Releases the billing service connection created in initAll.
        if (bp != null) {
            bp!!.release()
        }
        // Removes the listener added in onCreate before the activity goes away.
        FirebaseInAppMessaging.getInstance().removeClickListener(this)
        super.onDestroy()
    }

    override fun messageClicked(inAppMessage: InAppMessage, action: Action) {
        // Called by Firebase In-App Messaging when a message action is tapped; it reads the action
        // URL and campaign metadata from the message.
        val url = action.getActionUrl().toString()
        val messageMetadata = inAppMessage.getCampaignMetadata()
    }

}
