/*
 * Shows an IQ stats screen. When the connectivity observer reports a connection, it fetches the
 * user's IQ map percentage and then every user's level, and binds the levels to a RecyclerView
 * through IqMapAdapter. Both requests run one after the other inside a single coroutine on the
 * lifecycle scope, and the second request starts only if the first returns a non-null body. A
 * PrefHelper progress indicator is shown before the chain starts and hidden on success, on error
 * responses and on exceptions. The activity registers itself as an in-app messaging click listener
 * in initAll and removes itself in onDestroy.
 */
package com.galsavik.crack.main.view.mainActivities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.inappmessaging.FirebaseInAppMessaging
import com.google.firebase.inappmessaging.FirebaseInAppMessagingClickListener
import com.google.firebase.inappmessaging.model.Action
import com.google.firebase.inappmessaging.model.InAppMessage
import com.galsavik.crack.R
import com.galsavik.crack.data.model.getIqMap.GetAllUsersLevelResponse
import com.galsavik.crack.main.adapter.IqMapAdapter
import com.galsavik.crack.utils.NetworkConnectivity
import com.galsavik.crack.utils.PrefHelper
import com.galsavik.crack.utils.RetrofitFactory
import com.galsavik.crack.utils.setFullScreen
import com.galsavik.crack.utils.trackEvent
import com.galsavik.crack.utils.showToasts
import com.galsavik.crack.utils.showDialogBlock
import com.galsavik.crack.utils.showMessageInternet
import com.galsavik.crack.utils.viewUtils.RegularTextView
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.launch
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import org.json.JSONObject

class IqMapNewActivity : AppCompatActivity(), View.OnClickListener, FirebaseInAppMessagingClickListener {
    lateinit var pref: PrefHelper
    lateinit var myHandler : CoroutineExceptionHandler
    /**
     * Set only in GetAllUsersLevel, just before it is passed to the adapter.
     */
    private var getAllUsersLevelResponse: GetAllUsersLevelResponse? = null
    private var networkConnectivity : NetworkConnectivity?=null
    /**
     * Becomes true only after the adapter is bound, so later connected emissions do not refetch.
     * It stays false while a request is still running.
     */
    var iqMapCalled = false

    companion object {
        /**
         * Kept in the companion, so it outlives this instance and can be read without one. IqMap
         * fills it with the string form of the response's percentage.
         */
        var iqMapPercentage = ""
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        setFullScreen(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_iq_map_new)
        initAll()
        initClick()
    }


    private fun initAll() {
        trackEvent("stats_event")
        FirebaseInAppMessaging.getInstance().triggerEvent("stats_event")
        FirebaseInAppMessaging.getInstance().addClickListener(this)

        pref = PrefHelper(this)
        // Reached only by throwables that the try/catch inside the launch does not catch, because
        // that block already handles every Exception. It hides the progress indicator and logs the
        // error.
        myHandler = object : AbstractCoroutineContextElement(CoroutineExceptionHandler),
            CoroutineExceptionHandler {
            override fun handleException(context: CoroutineContext, exception: Throwable) {
                pref.hideProgress()
                Log.e("CoroutineException", "Exception handled: ${exception.localizedMessage}")
            }
        }

        networkConnectivity = NetworkConnectivity(application)
        // The callback is tied to this activity as lifecycle owner. A false or null value does
        // nothing.
        networkConnectivity!!.observe(this) {isInternetConnected->
            if (isInternetConnected == true){
                if(!iqMapCalled) {
                    pref.showProgress(this)
                    lifecycleScope.launch(myHandler) {
                        try {
                            // IqMap calls GetAllUsersLevel itself, so this single call runs both
                            // requests.
                            IqMap()
                            // This can run after GetAllUsersLevel has already hidden the
                            // indicator, so the hide happens twice.
                            pref.hideProgress()

                        } catch (e: Exception) {
                            pref.hideProgress()
                            showMessageInternet(this@IqMapNewActivity, e)
                        }
                    }
                }
            }
        }

    }

    private fun initClick() {
        findViewById<RegularTextView>(R.id.btnContinueIQMap).setOnClickListener(this)
        findViewById<ImageView>(R.id.imgBackIQMap).setOnClickListener(this)
    }

    /**
     * Produces no return value and works only through side effects. On a non-successful response,
     * the error body is parsed as JSON and its "message" is shown: codes 401 and 403 show the
     * block dialog, and any other code shows a toast. A successful response with a null body does
     * nothing here.
     */
    suspend fun IqMap() {
        val api = RetrofitFactory.api
        val authToken = "Bearer ${pref.getAuthToken()}"
        val response = api.getIqMap(authToken)
        if (response.isSuccessful) {
            val iqMap = response.body()
            iqMap?.let {
                iqMapPercentage = it.iqMapPercentage.toString()
                GetAllUsersLevel()
            }
        } else {
            pref.hideProgress()
            val errorObject = JSONObject(response.errorBody()?.string())
            when (response.code()) {
                401,403->showDialogBlock(this, errorObject.getString("message") )
                else -> showToasts(this, errorObject.getString("message") )
            }
        }
    }

    private suspend fun GetAllUsersLevel() {
        val api = RetrofitFactory.api
        val authToken = "Bearer ${pref.getAuthToken()}"
        val response = api.getAllUsersLevel(authToken)
        if (response.isSuccessful) {
            val allUsersLevel = response.body()
            allUsersLevel?.let {
                pref.hideProgress()
                getAllUsersLevelResponse = it
                // The adapter gets the stored profile picture together with the response that was
                // just saved.
                findViewById<RecyclerView>(R.id.rvIqMapNew).adapter= IqMapAdapter(this@IqMapNewActivity, pref.getProfilePic(),getAllUsersLevelResponse!!)
                iqMapCalled =true
            }
        } else {
            pref.hideProgress()
            val errorObject = JSONObject(response.errorBody()?.string())
            when (response.code()) {
                401,403->showDialogBlock(this, errorObject.getString("message") )
                else -> showToasts(this, errorObject.getString("message") )
            }
        }
    }

    override fun onClick(v: View?) {
        if (v?.id==R.id.imgBackIQMap){
            onBackPressed()
        }else if (v?.id==R.id.btnContinueIQMap){
            startActivity(Intent(this, DashboardActivity::class.java))
            // Closes this activity and the ones below it in the task, so Back from the dashboard
            // does not come back here.
            finishAffinity()
        }
    }

    override fun onDestroy() {
        // Balances addClickListener in initAll, so the messaging singleton no longer holds a
        // reference to this destroyed activity.
        FirebaseInAppMessaging.getInstance().removeClickListener(this)
        super.onDestroy()
    }

    override fun messageClicked(inAppMessage: InAppMessage, action: Action) {
        val actionUrl = action.actionUrl.toString()
        val campaignMetadata = inAppMessage.campaignMetadata
    }
}
