/*
 * Shows the first splash screen while it connects Tapjoy, reads Branch link data and fetches
 * storage credentials from the backend once the network reports a connection. onCreate connects
 * Tapjoy and starts observing connectivity. Each time the observer sees a connection and no
 * successful fetch has happened yet, it launches the API call in lifecycleScope. onStart and
 * onNewIntent run the Branch session, whose listener writes the quiz id, referral code or link
 * into companion fields. After the credentials are saved, a three-second delay reads those fields
 * to pick the next screen, so the Branch callback must have run by then for a quiz link to open a
 * battle.
 */
package com.galsavik.crack.main.view.splashActivities

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import com.galsavik.crack.R
import com.galsavik.crack.main.view.GameActivities.TwoPlayerBattleActivity
import com.galsavik.crack.main.view.loginSignUpActivity.LoginActivity
import com.galsavik.crack.utils.NetworkConnectivity
import com.galsavik.crack.utils.PrefHelper
import com.galsavik.crack.utils.RetrofitFactory
import com.galsavik.crack.utils.isNetworkAvailable
import com.galsavik.crack.utils.setFullScreen
import com.galsavik.crack.utils.showDialogBlock
import com.galsavik.crack.utils.showMessageInternet
import com.galsavik.crack.utils.showToast
import com.galsavik.crack.utils.showToasts
import com.tapjoy.TJConnectListener
import com.tapjoy.Tapjoy
import io.branch.referral.Branch
import java.util.Hashtable
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.launch
import org.json.JSONException
import org.json.JSONObject

class SplashActivity1 : AppCompatActivity() {

    lateinit var pref: PrefHelper
    /**
     * Set only inside branchInit(), where it keeps that method from starting a second Branch
     * session.
     */
    var branchInit = false
    /**
     * Set once the credentials call succeeds, so a later reconnect does not call the API again;
     * until then every connected emission can start another call.
     */
    var awsApiCalled = false
    /**
     * Assigned in onCreate with a handler that logs the localized message of any exception it
     * receives.
     */
    lateinit var myHandler: CoroutineExceptionHandler

    lateinit var networkConnectivity: NetworkConnectivity
    /**
     * Options passed to Tapjoy.connect; it holds only the logging flag.
     */
    val connectFlags = Hashtable<String, Any>()

    /**
     * These companion fields outlive the activity instance, so values written by the Branch
     * listener are still there when the delayed routing reads them; an empty quiz_id means no quiz
     * link was opened.
     */
    companion object {
        var referalCode = ""
        var link = ""
        var quiz_id = ""
        var type = " "
        var quantity = "0"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setFullScreen(this)
        setContentView(R.layout.activity_splash1)
        pref = PrefHelper(this)
        // The toast is only a notice; startup continues, and the connectivity observer starts the
        // fetch later when a connection comes up.
        if (isNetworkAvailable(this) == false) {
            showToasts(this, "Please check your internet connection and try again.")
        }

        myHandler = CoroutineExceptionHandler { _, exception ->
            Log.e("CoroutineException", "Exception handled: ${exception.localizedMessage}")
        }

        connectFlags["TJC_OPTION_ENABLE_LOGGING"] = "true"
        // Both listener callbacks are empty, so the splash flow neither waits for nor reacts to
        // the Tapjoy connection result.
        Tapjoy.connect(
            applicationContext,
            resources.getString(R.string.tapjoy_sdk_key),
            connectFlags,
            object : TJConnectListener() {

                override fun onConnectSuccess() {
                }

                @Deprecated("Deprecated in Java")
                override fun onConnectFailure() {
                }
            }
        )

        Tapjoy.setDebugEnabled(true)

        getAwsCredentials()
    }

    /**
     * Called inside lifecycleScope from the connectivity observer, so exceptions from the call
     * itself propagate to the catch there. On success it stores the three credential values in
     * preferences. After 3000 ms it routes: with a quiz id from Branch, to login when there is no
     * auth token, or else to the battle screen with the id parsed as an Int; without a quiz id, to
     * SplashActivity2.
     */
    suspend fun getAwsCredentialsAPi() {
        val response = RetrofitFactory.api.getAwsCredentials()
        if (response.isSuccessful) {
            // This is set before the body is checked, so any successful response stops further
            // calls even when its body is null.
            awsApiCalled = true
            response.body()?.let {
                pref.bucket_name = it.bucket_name
                pref.secret_key = it.secret_key
                pref.access_key = it.access_key
                Handler().postDelayed({
                    if (quiz_id != "") {
                        if (pref.authToken.isEmpty()) {
                            startActivity(Intent(this, LoginActivity::class.java))
                            finishAffinity()
                        } else {
                            // Unlike the other two routes, this one does not call finishAffinity,
                            // so the splash stays in the back stack.
                            startActivity(
                                Intent(this, TwoPlayerBattleActivity::class.java)
                                    .putExtra("source", "splash").putExtra(
                                        "quizId",
                                        quiz_id.toInt()
                                    )
                            )
                        }
                    } else {
                        var intent = Intent(this, SplashActivity2::class.java)
                        startActivity(intent)
                        finishAffinity()
                    }
                }, 3000)
            }
        } else {
            // The error body is read as a JSON object with a message field. A 401 or 403 shows
            // that message in a blocking dialog and other codes show it as a toast. A missing or
            // unparsable body goes to showMessageInternet.
            try {
                val jObjError = JSONObject(response.errorBody()?.string())
                if (response.code() == 401 || response.code() == 403) {
                    val message = jObjError.getString("message")
                    showDialogBlock(this, message)
                } else {
                    val message = jObjError.getString("message")
                    showToasts(this, message)
                }
            } catch (e: Exception) {
                showMessageInternet(this, e)
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // This runs on every start, so the Branch session is initialised with the launching
        // intent's data URI each time the activity becomes visible.
        val builder = Branch.sessionBuilder(this).withCallback(branchListener)
        builder.withData(this.intent?.data).init()
    }

    // Stores the quiz id and referral key from a clicked Branch link, otherwise the plain link
    private val branchListener = Branch.BranchReferralInitListener { referringParams, error ->
        if (error == null) {
            Log.i("BRANCH SDK", referringParams.toString())

            // If "+clicked_branch_link" is absent, getString throws and the value falls back to
            // "false", which sends control to the plain-link branch.
            val isReferrable = try {
                referringParams!!.getString("+clicked_branch_link")
            } catch (e: JSONException) {
                Log.e("JSONException", "JSONException :: $e")
                e.printStackTrace()
                "false"
            }

            if (isReferrable == "true") {
                try {
                    // Each key is copied only when present, so a link carrying just one of them
                    // leaves the other field with its earlier value.
                    if (referringParams!!.has("quiz_id")) {
                        quiz_id =
                            referringParams.getString("quiz_id")
                    }
                    if (referringParams.has("referalKey")) {
                        referalCode =
                            referringParams.getString("referalKey")
                    }
                } catch (e: JSONException) {
                    Log.e("JSONException", "JSONException :: $e")
                    e.printStackTrace()
                }
            } else {
                // If referringParams is null, the safe call yields null and toString turns it into
                // the text "null"; a missing key gives an empty string.
                link =
                    referringParams?.optString("link").toString()
                Log.i("link", link)
            }
        } else {
            Log.e("BRANCH SDK", error.message)
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replacing the stored intent makes this.intent refer to the new link before the Branch
        // session is reinitialised.
        this.intent = intent
        Branch.sessionBuilder(this).withCallback(branchListener).reInit()
    }

    private fun getAwsCredentials() {
        // Only true and false are acted on; any other emitted value, such as null, is ignored.
        networkConnectivity = NetworkConnectivity(application)

        networkConnectivity.observe(this, Observer { isNetworkConnected ->
            if (isNetworkConnected == true) {
                if (!awsApiCalled) {
                    lifecycleScope.launch {

                        try {
                            getAwsCredentialsAPi()
                        } catch (e: Exception) {
                            showMessageInternet(this@SplashActivity1, e)
                        }
                    }
                }
            } else if (isNetworkConnected == false) {
                showToast(this, "Please check your internet connection and try again.")
            }
        })
    }

    private fun branchInit() {
        networkConnectivity = NetworkConnectivity(application)
        networkConnectivity.observe(this, Observer { isNetworkConnected ->
            if (isNetworkConnected == true) {
                if (!branchInit) {
                    try {
                        val builder = Branch.sessionBuilder(this).withCallback(branchListener)
                        builder.withData(this.intent?.data).init()
                        branchInit = true
                    } catch (e: Exception) {
                        showMessageInternet(this@SplashActivity1, e)
                    }
                }
            } else if (isNetworkConnected == false) {
                showToast(this, "Please check your internet connection and try again.")
            }
        })
    }

}
