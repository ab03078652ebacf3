/*
 * Shows the signed-in user's invited friends, loaded from the API once the network is available,
 * and lets the user go on to a share screen with the referral details this screen received.
 * onCreate reads the intent extras, builds a coroutine exception handler, then calls
 * getMyInvitedUsers. That method observes connectivity and launches getMyInvitedUsersApi on the
 * lifecycle scope. The API call fills invitedFriendList and switches between the recycler list and
 * an empty-state text, or shows the server's message on failure. A progress indicator held by pref
 * is shown before the request and hidden in the branches that finish the load.
 */
package com.galsavik.crack.main.view.rewardsActivity

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.galsavik.crack.R
import com.galsavik.crack.data.model.GetMyInvitedUsers
import com.galsavik.crack.main.adapter.InvitedFriendsAdapter
import com.galsavik.crack.main.view.ShareActivity
import com.galsavik.crack.utils.NetworkConnectivity
import com.galsavik.crack.utils.PrefHelper
import com.galsavik.crack.utils.RetrofitFactory
import com.galsavik.crack.utils.setFullScreen
import com.galsavik.crack.utils.showDialogBlock
import com.galsavik.crack.utils.showMessageInternet
import com.galsavik.crack.utils.showToast
import com.galsavik.crack.utils.showToasts
import com.galsavik.crack.utils.viewUtils.HardBoldTextView
import com.galsavik.crack.utils.viewUtils.RegularTextView
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.launch
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import org.json.JSONObject

class InvitedFriendsActivity : AppCompatActivity(), View.OnClickListener {

    lateinit var networkConnectivity: NetworkConnectivity
    /**
     * Whether this list is empty decides if a connectivity change starts a new load, and the
     * adapter is given this same list instance.
     */
    private lateinit var invitedFriendList: ArrayList<GetMyInvitedUsers>
    lateinit var pref: PrefHelper
    /**
     * Starts empty and stays empty when the extra is missing, so onClick then shows an error toast
     * instead of opening the share screen.
     */
    var referralLink = ""
    var content = ""
    var source = ""
    lateinit var myHandler: CoroutineExceptionHandler

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setFullScreen(this)
        setContentView(R.layout.activity_invited_friends)

        findViewById<HardBoldTextView>(R.id.txtToolbar).text = "Invited Friends"

        findViewById<ImageView>(R.id.imgBackToolbar).setOnClickListener(this)
        findViewById<RegularTextView>(R.id.txtContinue).setOnClickListener(this)

        invitedFriendList = ArrayList()
        pref = PrefHelper(this)

        // When an extra is missing, getStringExtra returns null and toString() turns it into the
        // text "null", unlike referralLink below, which falls back to an empty string.
        content = intent.getStringExtra("shareContent").toString()
        source= intent.getStringExtra("source").toString()
        referralLink = intent.getStringExtra("referralLink") ?: ""

        // Receives throwables that escape the launched coroutine without being caught by its
        // try/catch, which only catches Exception, so the progress is still hidden and the error
        // is logged.
        myHandler = object : AbstractCoroutineContextElement(CoroutineExceptionHandler),
            CoroutineExceptionHandler {
            override fun handleException(context: CoroutineContext, exception: Throwable) {
                pref.hideProgress()
                Log.e("CoroutineException", "Exception handled: ${exception.localizedMessage}")
            }
        }

        getMyInvitedUsers()
    }

    private fun getMyInvitedUsers() {
        // The progress shown here is hidden on success, on an error response, by either
        // exception path, or when offline.
        pref.showProgress(this)
        this.networkConnectivity = NetworkConnectivity(this.application)
        // Runs for each connectivity value tied to this activity's lifecycle: true with an empty
        // list starts a load. So a reconnect after an empty or failed result requests again, while
        // a filled list prevents repeat requests.
        networkConnectivity.observe(this, Observer { isNetworkAvailable ->
            when (isNetworkAvailable) {
                true -> {
                    // Load only while the list is still empty
                    if (invitedFriendList.isEmpty()) {
                        lifecycleScope.launch(myHandler) {
                            try {
                                getMyInvitedUsersApi()
                            } catch (e: Exception) {
                                pref.hideProgress()
                                showMessageInternet(this@InvitedFriendsActivity, e)
                            }
                        }
                    }
                }
                false -> {
                    pref.hideProgress()
                    showToast(this, "Please check your internet connection and try again.")
                }
                else -> {

                }
            }
        })
    }

    suspend fun getMyInvitedUsersApi() {

        // The stored auth token is sent as a Bearer authorization header.
        val response = RetrofitFactory.getApi().getMyInvitedUsers("Bearer ${pref.authToken}")
        if (response.isSuccessful) {

            val invitedUsers = response.body()
            if (invitedUsers != null) {
                // Clearing first makes the list match this response exactly, rather than adding to
                // rows from an earlier load.
                invitedFriendList.clear()
                invitedFriendList.addAll(invitedUsers)

                if (invitedFriendList.isNotEmpty()) {
                    if (invitedFriendList.size > 0) {
                        findViewById<TextView>(R.id.tvNoDataInvited).visibility =
                            View.GONE
                        findViewById<RecyclerView>(R.id.rvInvited).visibility =
                            View.VISIBLE
                        // A new adapter is attached on each successful non-empty load, always over
                        // the shared invitedFriendList.
                        findViewById<RecyclerView>(R.id.rvInvited).adapter =
                            InvitedFriendsAdapter(this@InvitedFriendsActivity, invitedFriendList)
                    } else {
                        findViewById<TextView>(R.id.tvNoDataInvited).visibility =
                            View.VISIBLE
                        findViewById<RecyclerView>(R.id.rvInvited).visibility =
                            View.GONE
                    }
                } else {
                    findViewById<TextView>(R.id.tvNoDataInvited).visibility =
                        View.VISIBLE
                    findViewById<RecyclerView>(R.id.rvInvited).visibility =
                        View.GONE
                }

                pref.hideProgress()

            }

        } else {
            pref.hideProgress()
            // The error body is parsed as JSON and its "message" is shown. A body that cannot be
            // parsed, or that lacks "message", throws, and the catch in getMyInvitedUsers then
            // calls showMessageInternet.
            val responseData = response.errorBody()?.string()
            val responseObj = JSONObject(responseData)
            when (response.code()) {
                // Auth failures (401, 403) get the blocking dialog, and any other code gets a
                // toast.
                401, 403 -> {
                    showDialogBlock(this@InvitedFriendsActivity, responseObj.getString("message"))
                }
                else -> {
                    showToasts(this@InvitedFriendsActivity, responseObj.getString("message"))
                }
            }
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // The toolbar back icon uses the default back behaviour.
            R.id.imgBackToolbar -> super.onBackPressed()
            R.id.txtContinue -> {
                if (referralLink.isNotEmpty()) {
                    // Passes on the three extras this screen was started with, plus an empty
                    // "uri".
                    startActivity(
                        Intent(this, ShareActivity::class.java)
                            .putExtra("shareContent", content)
                            .putExtra("referralLink",referralLink)
                            .putExtra("source",source)
                            .putExtra("uri", "")
                    )
                } else{
                    showToasts(this, "Something went wrong.")
                }
            }
        }
    }
}
