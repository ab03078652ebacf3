/*
 * The home screen. Taps on its entries open other screens, and the profile image starts a pick,
 * crop and upload flow. A notification badge is refreshed on each resume and on each
 * "notificationCount" local broadcast. The first time the connectivity LiveData reports a
 * connection, one coroutine runs three steps in order: the device report, checkIfIsSubscribed and
 * the PlayFab login. The billing client connects in onCreate and checks the pro subscription once
 * setup succeeds. onCreate must assign pref and myHandler before anything launches, because every
 * coroutine here uses both. onDestroy undoes the receiver registration, the billing connection and
 * the in-app messaging listener.
 */
package com.galsavik.crack.main.view.mainActivities

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.QueryPurchasesParams
import com.android.billingclient.api.queryPurchasesAsync
import com.bumptech.glide.Glide
import com.canhub.cropper.CropImageContract
import com.canhub.cropper.options
import com.google.firebase.inappmessaging.FirebaseInAppMessaging
import com.google.firebase.inappmessaging.FirebaseInAppMessagingClickListener
import com.google.firebase.inappmessaging.model.Action
import com.google.firebase.inappmessaging.model.InAppMessage
import com.galsavik.crack.R
import com.galsavik.crack.data.model.PlayFabModel.LoginWithAndroidDeviceIDRequest
import com.galsavik.crack.data.model.PlayFabModel.UpdateSessionTicketRequest
import com.galsavik.crack.main.view.loginSignUpActivity.StoryActivity
import com.galsavik.crack.main.view.notification.AllNotificationActivity
import com.galsavik.crack.main.view.notification.NotiWelcomeActivity
import com.galsavik.crack.main.view.SettingActivities.EmailSupportActivity
import com.galsavik.crack.main.view.termsPrivacyActivities.PrivacyPolicyActivity
import com.galsavik.crack.utils.ConstantUtils
import com.galsavik.crack.utils.Myservice
import com.galsavik.crack.utils.NetworkConnectivity
import com.galsavik.crack.utils.PrefHelper
import com.galsavik.crack.utils.RetrofitFactory
import com.galsavik.crack.utils.setFullScreen
import com.galsavik.crack.utils.showMessageInternet
import com.galsavik.crack.utils.showResponseError
import com.galsavik.crack.utils.showToasts
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import java.util.Locale
import java.util.TimeZone
import kotlin.math.abs

class DashboardActivity : AppCompatActivity(), View.OnClickListener, FirebaseInAppMessagingClickListener {
    /**
     * Assigned in onCreate. Besides the stored values it holds the progress dialog that the upload
     * flow shows and hides.
     */
    lateinit var pref: PrefHelper
    /**
     * Every coroutine launched from this activity is given this handler, so an exception left
     * uncaught inside one goes to DashboardCoroutineExceptionHandler.
     */
    lateinit var myHandler: CoroutineExceptionHandler
    /**
     * Assigned in billingClientInitAndConnection during onCreate. onDestroy's endConnection
     * depends on that having run.
     */
    private lateinit var billingClient: BillingClient
    private var networkConnectivity: NetworkConnectivity? = null
    /**
     * Set to true before the launch, not after it. A later true emission, for example after the
     * connection drops and returns, therefore does not repeat the device report and login for this
     * activity instance.
     */
    var dashboardApiCalled = false

    // Each screen opened from here, by the id of the view that opens it.
    private val screens = mapOf(
        R.id.txtPlayDashboard to StartGameActivity::class.java,
        R.id.txtDrugStoreDashboard to DrugStoreActivity::class.java,
        R.id.txtFreeRewardsDashboard to FreeRewardsActivity::class.java,
        R.id.txtLeaderBoardDashboard to LeaderBoardActivity::class.java,
        R.id.txtIqMapDashboard to IqMapNewActivity::class.java,
        R.id.txtNotificationDashboard to AllNotificationActivity::class.java,
        R.id.txtNotiSettingDashboard to NotiWelcomeActivity::class.java,
        R.id.txtStoryDashboard to StoryActivity::class.java,
        R.id.txtEmailSupportDashboard to EmailSupportActivity::class.java,
        R.id.txtPrivacyDashboard to PrivacyPolicyActivity::class.java
    )

    // The picked picture is cropped with DashboardCropOptions (a 300 x 300 square), then uploaded.
    private val pickImage = registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        uri?.let { cropImage.launch(options(it, DashboardCropOptions)) }
    }

    /**
     * Cropping happens after picking. Only a successful crop with a content URI leads to an
     * upload. A failed or cancelled crop gives a null uri and does nothing.
     */
    private val cropImage = registerForActivityResult(CropImageContract()) { result ->
        val uri = if (result.isSuccessful) result.uriContent else null
        if (uri != null) {
            pref.showProgress(this)
            // The progress dialog is shown before the launch and hidden on both the success path
            // and the failure path. A failure to open the stream or a network error lands in the
            // catch block.
            lifecycleScope.launch(myHandler) {
                try {
                    uploadProfilePic(uri)
                    pref.hideProgress()
                } catch (e: Exception) {
                    pref.hideProgress()
                    showMessageInternet(this@DashboardActivity, e)
                }
            }
        }
    }

    // MyFirebaseMessagingService sends "notificationCount" after each push.
    private val notificationCountReceiver = object : BroadcastReceiver() {
        // The intent's contents are ignored. The broadcast only triggers a fresh fetch of the
        // whole notification list.
        override fun onReceive(context: Context?, intent: Intent?) {
            refreshNotificationCount()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        setFullScreen(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dashboard)
        pref = PrefHelper(this)
        // This must come before any launch below, and before the billing callback, which also uses
        // myHandler.
        myHandler = DashboardCoroutineExceptionHandler(CoroutineExceptionHandler.Key, this)
        // Each id in screens gets this activity as its click listener, and onClick then routes by
        // id. Every id in screens must therefore exist in activity_dashboard, or
        // setOnClickListener fails on a missing view.
        screens.keys.forEach { findViewById<View>(it).setOnClickListener(this) }
        findViewById<ImageView>(R.id.imgProfileDashboard).setOnClickListener(this)
        // This registration is paired with the unregistration in onDestroy.
        LocalBroadcastManager.getInstance(this)
            .registerReceiver(notificationCountReceiver, IntentFilter("notificationCount"))

        networkConnectivity = NetworkConnectivity(application)
        // Observing with this activity as the owner means values arrive only while it is started.
        // NetworkConnectivity sets the current state when it becomes active, so the first callback
        // reflects the connection at start.
        networkConnectivity!!.observe(this, DashboardObserver { isInternetConnected ->
            if (isInternetConnected == true && !dashboardApiCalled) {
                dashboardApiCalled = true
                lifecycleScope.launch(myHandler) {
                    // The arguments are the app version name ("" when it has none), the OS
                    // release, "manufacturer model", the time zone id such as "Europe/Paris", and
                    // the offset from timeOffset. The three steps run one after another in the
                    // same coroutine, so if an earlier step throws, the later ones do not run.
                    hitDeviceDetail(
                        packageManager.getPackageInfo(packageName, 0).versionName ?: "",
                        Build.VERSION.RELEASE,
                        "${Build.MANUFACTURER} ${Build.MODEL}",
                        TimeZone.getDefault().id,
                        timeOffset()
                    )
                    checkIfIsSubscribed()
                    loginWithAndroidDeviceIdOrReport()
                }
            }
        })
        // This starts independently of the connectivity flow. The purchase check runs only once
        // billing setup reports OK.
        billingClientInitAndConnection()
        // Reports the player online while the app's task lives (offline when it is removed).
        startService(Intent(this, Myservice::class.java))
    }

    /**
     * The image is reloaded on every resume, so a picture changed elsewhere appears here. The
     * placeholder shows while profilePic is empty or loading.
     */
    override fun onResume() {
        super.onResume()
        Glide.with(this).load(pref.profilePic).placeholder(R.drawable.placeholder_profile_img_lg)
            .into(findViewById(R.id.imgProfileDashboard))
        refreshNotificationCount()
    }

    /**
     * The receiver, the billing connection and the in-app messaging listener are all released
     * here, before super.
     */
    override fun onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(notificationCountReceiver)
        billingClient.endConnection()
        FirebaseInAppMessaging.getInstance().removeClickListener(this)
        super.onDestroy()
    }

    /**
     * Gives the current UTC offset, including daylight saving, as "±HH:MM". For example, 19 800
     * 000 ms is 330 minutes, which gives "+05:30", and −12 600 000 ms is −210 minutes, which gives
     * "-03:30". Integer division truncates toward zero, so abs splits hours and minutes correctly
     * for negative offsets. Locale.US keeps the digits ASCII.
     */
    private fun timeOffset(): String {
        val minutes = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000
        return String.format(Locale.US, "%s%02d:%02d", if (minutes < 0) "-" else "+", abs(minutes) / 60, abs(minutes) % 60)
    }

    private fun billingClientInitAndConnection() {
        // The purchase-update listener ignores its results. Purchases are only read through
        // queryPurchasesAsync.
        billingClient = BillingClient.newBuilder(this).setListener { _, _ -> }
            .enablePendingPurchases()
            .build()
        // Setup is asynchronous. A non-OK result or a disconnect leaves the stored subscription
        // flags as they were.
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    lifecycleScope.launch(myHandler) {
                        checkProSubscriptionAfterSetup()
                    }
                }
            }

            override fun onBillingServiceDisconnected() {
            }
        })
    }

    /**
     * Stores 1 when any subscription purchase includes PRO_DAILY_BUNDLE_1 and is in the PURCHASED
     * state; pending purchases count as 0. A non-OK query leaves the stored value untouched.
     */
    suspend fun checkProDailyBundleSubscriptionStatus() {
        val result = billingClient.queryPurchasesAsync(
            QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build()
        )
        if (result.billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            val subscribed = result.purchasesList.any {
                it.products.contains(ConstantUtils.PRO_DAILY_BUNDLE_1) && it.purchaseState == Purchase.PurchaseState.PURCHASED
            }
            pref.setProDailyBundleSubscribed(if (subscribed) 1 else 0)
        }
    }

    /**
     * Copies the server's is_subscribed flag into prefs. A null body leaves the stored flag as it
     * was, and an error response only shows the error.
     */
    suspend fun UserIsSubscribed() {
        val response = RetrofitFactory.api.userIsSubscribed("Bearer ${pref.authToken}")
        if (response.isSuccessful) {
            response.body()?.let { pref.setSubscribed(it.is_subscribed) }
        } else {
            showResponseError(response)
        }
    }

    /**
     * Logs in to PlayFab with the app's title id and the stored userId. The SessionTicket is
     * stored locally before it is sent to the app server, so it is kept even if that update fails.
     */
    suspend fun loginWithAndroidDeviceIDApi() {
        val response = RetrofitFactory.playFabApi.loginWithAndroidDeviceID(
            LoginWithAndroidDeviceIDRequest(getString(R.string.playfab_title_id), pref.userId)
        )
        if (response.isSuccessful) {
            response.body()?.let {
                pref.sessionTicket = it.data.SessionTicket
                val ticketResponse = RetrofitFactory.api.updateSessionTicket(
                    "Bearer ${pref.authToken}", UpdateSessionTicketRequest(it.data.SessionTicket)
                )
                if (!ticketResponse.isSuccessful) showResponseError(ticketResponse)
            }
        } else {
            // PlayFab's error body names its text "errorMessage".
            showToasts(this, JSONObject(response.errorBody()?.string()).getString("errorMessage"))
        }
    }

    /**
     * Reads the whole cropped image into memory and sends it as the multipart field "profile_pic".
     * On success it stores the returned URL, reloads the image view and shows the server's
     * message.
     */
    private suspend fun uploadProfilePic(uri: Uri) {
        val bytes = contentResolver.openInputStream(uri)!!.use { it.readBytes() }
        val part = MultipartBody.Part.createFormData(
            "profile_pic", "profile_pic.jpg", bytes.toRequestBody("image/*".toMediaTypeOrNull())
        )
        val response = RetrofitFactory.api.submitResetUserProfile("Bearer ${pref.authToken}", part)
        if (response.isSuccessful) {
            response.body()?.let {
                pref.profilePic = it.profile_pic
                Glide.with(this).load(pref.profilePic).placeholder(R.drawable.placeholder_profile_img_lg)
                    .into(findViewById(R.id.imgProfileDashboard))
                showToasts(this, it.message)
            }
        } else {
            showResponseError(response)
        }
    }

    /**
     * The badge shows the number of notifications returned and hides at 0. A null body counts as
     * 0. For example, five items show "5", and none hides the badge.
     */
    private fun refreshNotificationCount() {
        lifecycleScope.launch(myHandler) {
            try {
                val response = RetrofitFactory.api.getAllNotifications("Bearer ${pref.authToken}")
                if (response.isSuccessful) {
                    val count = response.body()?.size ?: 0
                    val badge = findViewById<TextView>(R.id.txtNotiCountDashboard)
                    badge.text = count.toString()
                    badge.visibility = if (count > 0) View.VISIBLE else View.GONE
                } else {
                    showResponseError(response)
                }
            } catch (e: Exception) {
                showMessageInternet(this@DashboardActivity, e)
            }
        }
    }

    /**
     * Play and Story have their own branches because they add extras, and these match before the
     * else branch even though both ids are also in screens. Any other id goes through the map, and
     * an id not in the map does nothing.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.imgProfileDashboard -> pickImage.launch("image/*")
            R.id.txtPlayDashboard -> startActivity(
                Intent(this, StartGameActivity::class.java).putExtra("fromSource", "Dashboard")
            )
            R.id.txtStoryDashboard -> startActivity(
                Intent(this, StoryActivity::class.java).putExtra("source", "dashboard")
            )
            else -> screens[v?.id]?.let { startActivity(Intent(this, it)) }
        }
    }

    /**
     * Clicking an in-app message only logs its action URL and campaign metadata.
     */
    override fun messageClicked(inAppMessage: InAppMessage, action: Action) {
        val actionUrl = action.actionUrl.toString()
        val campaignMetadata = inAppMessage.campaignMetadata
        Log.i("messageClicked", "$actionUrl $campaignMetadata")
    }
}
