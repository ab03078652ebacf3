/*
 * Shows a weekly ranking that joins the app's friends list, or its full user list, with the top 50
 * entries of the PlayFab "QuizPoints" leaderboard, and counts down to the start of the next week.
 * On creation the countdown starts, and the first available signal from the connectivity observer
 * loads the friends view. The Friends and World tabs rerun the same path with `from` set to
 * "friends" or left empty. getAllPharmaFriendsApi fills listFriends; when that list is non-empty,
 * getLeaderboardApi matches it by PlayFab id into listPlayFabFltr, which backs the RecyclerView
 * adapter. The pro-purchase button is visible only while the stored subscription flag is 0.
 */
package com.galsavik.crack.main.view.mainActivities

import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log
import android.view.Display
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.google.firebase.inappmessaging.FirebaseInAppMessaging
import com.google.firebase.inappmessaging.FirebaseInAppMessagingClickListener
import com.google.firebase.inappmessaging.model.Action
import com.google.firebase.inappmessaging.model.InAppMessage
import com.galsavik.crack.R
import com.galsavik.crack.data.model.PlayFabModel.GetLeaderboardRequest
import com.galsavik.crack.data.model.PlayFabModel.Leaderboard
import com.galsavik.crack.data.model.getAllPharmaFriendsUser.GetAllPharmaFriendsUserResponse
import com.galsavik.crack.main.adapter.LeaderBoardAdapter
import com.galsavik.crack.main.listener.BuyClick
import com.galsavik.crack.main.view.ShareActivity
import com.galsavik.crack.main.view.fragment.BuyProVersionFragment
import com.galsavik.crack.utils.NetworkConnectivity
import com.galsavik.crack.utils.PrefHelper
import com.galsavik.crack.utils.RetrofitFactory
import com.galsavik.crack.utils.getImageUri
import com.galsavik.crack.utils.isNetworkAvailable
import com.galsavik.crack.utils.setFullScreen
import com.galsavik.crack.utils.showDialogBlock
import com.galsavik.crack.utils.showMessageInternet
import com.galsavik.crack.utils.showToast
import com.galsavik.crack.utils.showToasts
import com.galsavik.crack.utils.takeScreenshotOfView
import com.galsavik.crack.utils.trackEvent
import kotlinx.android.synthetic.main.activity_leader_board.*
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.launch
import org.json.JSONObject

class LeaderBoardActivity : AppCompatActivity(), View.OnClickListener, BuyClick,
    FirebaseInAppMessagingClickListener {
    lateinit var list: ArrayList<String>
    lateinit var networkConnectivity: NetworkConnectivity
    lateinit var pref: PrefHelper
    var getAllPharmaFriendsUserResponse: GetAllPharmaFriendsUserResponse? = null
    var userAvailInPlayFab: Boolean = false
    var listFriends = arrayListOf<GetAllPharmaFriendsUserResponse>()
    var listPlayFabFltr = arrayListOf<GetAllPharmaFriendsUserResponse>()
    /**
     * Built in initAll and passed to every coroutine this screen launches, so exceptions that
     * escape their try blocks still hide the progress indicator.
     */
    lateinit var myHandler: CoroutineExceptionHandler
    var playFabLeader = arrayListOf<Leaderboard>()
    /**
     * "friends" selects the friends endpoint in getAllPharmaFriendsApi; any other value selects
     * the all-users endpoint.
     */
    var from = ""
    /**
     * Stops repeated connectivity emissions from starting the initial load more than once.
     */
    private var friendsUsercall: Boolean = false
    /**
     * Assigned in countTimer, which findDayOfFirstWeek calls from initAll; onDestroy relies on
     * that having happened.
     */
    lateinit var countDownTimer: CountDownTimer
    /**
     * Tick period in milliseconds, so the on-screen countdown changes once per minute.
     */
    var coundInterval = 60000L
    var currentRunningTime: Long = 0
    /**
     * Assigned in initAll, so initAll must run before clickListners or onResume touch it.
     */
    private lateinit var ivFabLeaderBoard: ImageView

    /**
     * initAll comes before clickListners because clickListners reads ivFabLeaderBoard, which only
     * initAll assigns; swapping them throws UninitializedPropertyAccessException.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        setFullScreen(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_leader_board)

        initAll()
        clickListners()


    }

    private fun clickListners() {
        imgBackToolbar.setOnClickListener(this)
        txtSharePillsLeader.setOnClickListener(this)
        txtFriends.setOnClickListener(this)
        txtWorld.setOnClickListener(this)
        ivFabLeaderBoard.setOnClickListener(this)
    }

    /**
     * pref and myHandler have to exist before callFriendsUserApi runs, because it shows progress
     * through pref and launches with myHandler. The click listener added here is removed in
     * onDestroy.
     */
    private fun initAll() {
        trackEvent("leaderboard_event")
        FirebaseInAppMessaging.getInstance().triggerEvent("leaderboard_event")
        FirebaseInAppMessaging.getInstance().addClickListener(this)

        pref = PrefHelper(this)
        listFriends = arrayListOf()
        listPlayFabFltr = arrayListOf()
        myHandler = object : AbstractCoroutineContextElement(CoroutineExceptionHandler),
            CoroutineExceptionHandler {
            // Only logs the error and hides the progress indicator; no message is shown to the
            // user.
            override fun handleException(context: CoroutineContext, exception: Throwable) {
                pref.hideProgress()
                Log.e("CoroutineException", "Exception handled: ${exception.localizedMessage}")
            }
        }

        findDayOfFirstWeek()

        txtToolbar.text = "Weekly Ranking"
        ivFabLeaderBoard = findViewById(R.id.ivFabLeaderBoard)

        callFriendsUserApi()

    }

    // Starts a countdown to the beginning of the next week
    internal fun findDayOfFirstWeek() {
        // Example with Sunday as the first day of the week: on Wednesday at 14:30 the calendar
        // goes to midnight, then back to this week's Sunday, then forward 7 days to next Sunday
        // 00:00, which is 4 days 9 h 30 min ahead.
        val calendar = Calendar.getInstance()
        val now = calendar.time

        println("current day:  " + calendar.time)
        calendar[Calendar.HOUR_OF_DAY] = 0
        calendar.clear(Calendar.MINUTE)
        calendar.clear(Calendar.SECOND)
        calendar.clear(Calendar.MILLISECOND)
        // Moves to the first day of the current week as this calendar defines it, so the result
        // depends on the device locale.
        calendar.set(Calendar.DAY_OF_WEEK, calendar.firstDayOfWeek)
        calendar.add(Calendar.DAY_OF_WEEK, 7)
        val lastWkDay = calendar.time.toString()
        println("lastWkDay:   $lastWkDay")
        // Date.toString writes English names, so they are read back in English.
        val simpleDateFormat = SimpleDateFormat("EEE MMM dd HH:mm:ss zzzz yyyy", Locale.ENGLISH)

        // Both dates go through the same text form, which keeps whole seconds, so the difference
        // comes out in whole seconds.
        val currentTime = simpleDateFormat.parse(now.toString())
        val lastDate = simpleDateFormat.parse(lastWkDay)
        val diffrence = lastDate.time - currentTime.time
        // The gap is at most one week, 604,800,000 ms, which fits in an Int (maximum
        // 2,147,483,647).
        countTimer(diffrence.toInt())
        countDownTimer.start()

    }

    private fun callFriendsUserApi() {
        // The progress indicator stays up until the load path hides it, or until myHandler or a
        // catch block does on error.
        pref.showProgress(this)

        networkConnectivity = NetworkConnectivity(application)
        // The observer can fire many times. The first available emission starts the load and
        // sets friendsUsercall, so later ones do not reload. An unavailable emission only shows a
        // toast.
        networkConnectivity.observe(this, { isAvailable ->
            when (isAvailable) {
                true -> {
                    if (friendsUsercall == false) {
                        friendsUsercall = true
                        lifecycleScope.launch(myHandler) {
                            try {
                                from = "friends"
                                getAllPharmaFriendsApi()

                            } catch (e: Exception) {
                                pref.hideProgress()
                                showMessageInternet(this@LeaderBoardActivity, e)
                            }
                        }
                    }
                }
                false -> {
                    showToast(this, "Please check your internet connection and try again.")

                }
            }
        })

    }

    /**
     * Uses one bearer token for both endpoints. An empty list skips the leaderboard call and shows
     * only the current user with 0 points. An error response is read as JSON: 401 and 403 open the
     * blocking dialog, and other codes show its "message" as a toast.
     */
    internal suspend fun getAllPharmaFriendsApi() {
        val res =
            if (from == "friends") RetrofitFactory.api.getAllPharmaFriends("Bearer ${pref.authToken}")
            else RetrofitFactory.api.getAllPharmaUsers("Bearer ${pref.authToken}")

        if (res.isSuccessful) {
            var response = res.body()
            //success response
            response?.let {

                listFriends.clear()
                listFriends.addAll(it)
                // Only a non-empty list goes on to getLeaderboardApi, which is then responsible
                // for hiding the progress indicator.
                if (listFriends.isNotEmpty() && listFriends.size > 0) {
                    getLeaderboardApi()
                } else {

                    getAllPharmaFriendsUserResponse = GetAllPharmaFriendsUserResponse(
                        pref.userId,
                        "",
                        pref.userName,
                        0,
                        pref.profilePic,
                        pref.isSubscribed,
                        "",
                        0,
                        1,
                        ""
                    )
                    txtLeaderbrdScore.text = "My Points : 0"
                    listPlayFabFltr.clear()
                    listPlayFabFltr.add(getAllPharmaFriendsUserResponse!!)

                    rvLeaderBoard.adapter =
                        LeaderBoardAdapter(this@LeaderBoardActivity, listPlayFabFltr)
                    pref.hideProgress()
                }


            }
        } else {
            pref.hideProgress()
            // error case
            try {
                // If the error body is not a JSON object with a "message" field, the exception
                // goes to the catch, which shows the generic message instead.
                val jObjError = JSONObject(res.errorBody()?.string())
                if (res.code() == 401 || res.code() == 403) {
                    val msg = jObjError.getString("message")
                    showDialogBlock(this, msg)
                } else {
                    showToasts(this, jObjError.getString("message"))
                }

            } catch (e: Exception) {
                showMessageInternet(this, e)
            }
        }
    }

    private suspend fun getLeaderboardApi() {

        val req = GetLeaderboardRequest("QuizPoints", 50)
        val res = RetrofitFactory.playFabApi.getLeaderboard(pref.sessionTicket, req)
        if (res.isSuccessful) {
            res.body()?.let {
                //success response

                playFabLeader.clear()
                playFabLeader.addAll(it.data.Leaderboard)

                listPlayFabFltr.clear()
                userAvailInPlayFab = false
                if (playFabLeader.isNotEmpty() && playFabLeader.size > 0) {
                    // keep only the users that also appear on the PlayFab leaderboard
                    for (i in listFriends.indices) {

                        for (j in playFabLeader.indices) {

                            // Example: friends A (p1), B (p2) and C (p3) against leaderboard
                            // entries p2 (Position 0, 120) and p1 (Position 3, 40) give [A 40/3, B
                            // 120/0], which sorts to B then A; C is left out.
                            if (listFriends[i].playfab_id == playFabLeader[j].PlayFabId) {

                                if (playFabLeader[j].PlayFabId == pref.playfabId) {
                                    val point = playFabLeader[j].StatValue
                                    txtLeaderbrdScore.text = "My Points : $point"
                                    userAvailInPlayFab = true
                                }

                                // This adds the same object held in listFriends, so the next lines
                                // also change StatValue and Position on the listFriends entry.
                                listPlayFabFltr.add(listFriends[i])
                                listPlayFabFltr.last().StatValue = playFabLeader[j].StatValue
                                listPlayFabFltr.last().Position = playFabLeader[j].Position

                                listPlayFabFltr.last().createdImgUrl = ""
                            }


                        }
                    }
                } else {
                    getAllPharmaFriendsUserResponse = GetAllPharmaFriendsUserResponse(
                        pref.userId,
                        "",
                        pref.userName,
                        0,
                        pref.profilePic,
                        pref.isSubscribed,
                        "",
                        0,
                        1,
                        ""
                    )
                    txtLeaderbrdScore.text = "My Points : 0"
                }

                if (userAvailInPlayFab == false) {
                    getAllPharmaFriendsUserResponse = GetAllPharmaFriendsUserResponse(
                        pref.userId,
                        "",
                        pref.userName,
                        0,
                        pref.profilePic,
                        pref.isSubscribed,
                        "",
                        0,
                        1,
                        ""
                    )
                    txtLeaderbrdScore.text = "My Points : 0"

                    listPlayFabFltr.add(getAllPharmaFriendsUserResponse!!)
                }


                if (listPlayFabFltr.size > 1) {

                    // sortBy is stable, so entries with the same Position keep their join order.
                    listPlayFabFltr.sortBy { it.Position }

                }


                // A new adapter is attached on every load instead of updating the old one.
                rvLeaderBoard.adapter =
                    LeaderBoardAdapter(this@LeaderBoardActivity, listPlayFabFltr)
                pref.hideProgress()


            }


        } else {
            pref.hideProgress()
            // error case
            try {
                val jObjError = JSONObject(res.errorBody()?.string())
                if (res.code() == 401 || res.code() == 403) {
                    val msg = jObjError.getString("message")
                    showDialogBlock(this, msg)
                } else {
                    showToasts(this, jObjError.getString("message"))
                }

            } catch (e: Exception) {
                showMessageInternet(this, e)
            }
        }
    }

    override fun onClick(v: View?) {
        // Matches on the clicked view instance against the synthetic view references.
        when (v) {
            imgBackToolbar -> {
                super.onBackPressed()

            }

            txtSharePillsLeader -> {
                pref.showProgress(this)

                lifecycleScope.launch(myHandler) {
                    try {
                        // The screenshot uses the default display's size, passed to
                        // takeScreenshotOfView as height first and then width.
                        val display: Display = windowManager.defaultDisplay
                        val size = android.graphics.Point()
                        display.getSize(size)

                        val rootView = window.decorView
                        val screenshotBitmap: android.graphics.Bitmap =
                            rootView.takeScreenshotOfView(size.y, size.x)

                        val tempUri = getImageUri(this@LeaderBoardActivity, screenshotBitmap)
                        // Progress is hidden before ShareActivity opens, so it does not stay up
                        // behind the new screen.
                        pref.hideProgress()


                        startActivity(
                            Intent(
                                this@LeaderBoardActivity,
                                ShareActivity::class.java
                            ).putExtra(
                                "shareContent",
                                resources.getString(R.string.leaderboard_share_content)
                            ).putExtra(
                                "event",
                                "through weekly ranking"
                            ).putExtra(
                                "source",
                                "screenshot"
                            ).putExtra("earning", 500).putExtra("uri", tempUri.toString())
                        )


                    } catch (e: Exception) {
                        pref.hideProgress()
                        showMessageInternet(this@LeaderBoardActivity, e)
                    }
                }


            }

            txtFriends -> {
                pref.showProgress(this)
                // The selected tab is drawn at full opacity and the other at 0.6.
                txtWorld.alpha = 0.6f
                txtFriends.alpha = 1.0f

                // The network check is done once at click time; without a connection, the progress
                // is hidden right away and only a toast appears.
                if (isNetworkAvailable(this)) {
                    lifecycleScope.launch(myHandler) {
                        try {
                            from = "friends"
                            getAllPharmaFriendsApi()
                        } catch (e: Exception) {
                            pref.hideProgress()
                            showMessageInternet(this@LeaderBoardActivity, e)
                        }
                    }
                } else {
                    pref.hideProgress()
                    showToast(this, "Please check your internet connection and try again.")

                }

            }

            txtWorld -> {
                pref.showProgress(this)
                txtFriends.alpha = 0.6f
                txtWorld.alpha = 1.0f

                if (isNetworkAvailable(this)) {
                    lifecycleScope.launch(myHandler) {
                        try {
                            // An empty `from` makes getAllPharmaFriendsApi call the all-users
                            // endpoint.
                            from = ""
                            getAllPharmaFriendsApi()
                        } catch (e: Exception) {
                            pref.hideProgress()
                            showMessageInternet(this@LeaderBoardActivity, e)
                        }
                    }
                } else {
                    pref.hideProgress()
                    showToast(this, "Please check your internet connection and try again.")

                }

            }

            ivFabLeaderBoard -> {
                val buyPro = BuyProVersionFragment.newInstance(this)
                // The activity implements BuyClick, and its onBuyClick re-checks the subscription
                // flag to show or hide this button.
                buyPro.show(supportFragmentManager, buyPro.tag)
            }


        }


    }

    /**
     * Counts down from `diffrence` milliseconds. Each tick records the remaining time and shows it
     * as days, hours and minutes.
     */
    private fun countTimer(diffrence: Int) {
        countDownTimer = object : CountDownTimer(
            diffrence.toLong(), coundInterval
        ) {
            override fun onTick(millisUntilFinished: Long) {
                currentRunningTime = millisUntilFinished
                // Each unit is what remains after the larger one. For 379,800,000 ms: 4 days, 105
                // − 96 = 9 hours, 6330 − 6300 = 30 minutes, giving "4d 9h 30min". Days run from 0
                // to 7, hours from 0 to 23 and minutes from 0 to 59.
                val diffDay = TimeUnit.MILLISECONDS.toDays(currentRunningTime)
                val diffHour = TimeUnit.MILLISECONDS.toHours(currentRunningTime) -
                        TimeUnit.DAYS.toHours(TimeUnit.MILLISECONDS.toDays(currentRunningTime))

                val diffMin = TimeUnit.MILLISECONDS.toMinutes(currentRunningTime) -
                        TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(currentRunningTime))

                if (diffDay != 0L) {
                    txtDayLeaderbrd.text = "${diffDay}" + "d"
                } else {
                    txtDayLeaderbrd.text = "0" + "d"
                }

                if (diffHour != 0L) {
                    txtHourLeaderbrd.text = "${diffHour}" + "h"
                } else {
                    txtHourLeaderbrd.text = "0" + "h"
                }

                if (diffMin != 0L) {
                    txtMinLeaderbrd.text = "${diffMin}" + "min"
                } else {
                    txtMinLeaderbrd.text = "0" + "min"
                }
            }

            override fun onFinish() {
                // When the week runs out, a new countdown to the following week starts, so the
                // timer keeps repeating until the activity is destroyed.
                findDayOfFirstWeek()
            }

        }
    }

    /**
     * Runs the same flag check as onResume, so the button updates without waiting for the screen
     * to resume.
     */
    override fun onBuyClick() {
        val isSub = pref.isSubscribed
        if (isSub==0){
            ivFabLeaderBoard.visibility = View.VISIBLE
        }
        else{
            ivFabLeaderBoard.visibility=View.GONE
        }
    }

    override fun onResume() {
        super.onResume()
        // Checked on every resume, so a subscription made on another screen hides the button when
        // the user comes back.
        val isSub = pref.isSubscribed
        if (isSub==0){
            ivFabLeaderBoard.visibility = View.VISIBLE
        }
        else{
            ivFabLeaderBoard.visibility=View.GONE
        }
    }

    override fun onDestroy() {
        // Cancelling stops onTick and onFinish from updating views, or starting a new week's
        // timer, after the screen is gone.
        countDownTimer.cancel()
        FirebaseInAppMessaging.getInstance().removeClickListener(this)
        super.onDestroy()
    }

    override fun messageClicked(inAppMessage: InAppMessage, action: Action) {
        val deepLinksUrl = action.actionUrl.toString()
        val campMeta = inAppMessage.campaignMetadata

    }
}
