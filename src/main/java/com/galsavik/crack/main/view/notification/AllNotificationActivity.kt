/*
 * Loads the signed-in user's notifications from the server, lists them, and opens a follow-up
 * screen for a tapped item based on its type. onCreate clears the app's status-bar notifications
 * and sets up a shared coroutine exception handler. loadAllNotifications then fetches the list
 * once the connectivity observer reports a connection. A tap on a "QL" item first asks the server
 * for the quiz's ongoing state (onGoingNotiApi, then userOngoingQuizForNotiApi) and passes that
 * state into updateNotificationApi. Every other type goes straight to updateNotificationApi with
 * placeholder values. All requests run in lifecycleScope with myHandler, and the pref progress
 * indicator is shown before a request and hidden on the branches that finish it.
 */
package com.galsavik.crack.main.view.notification

import android.app.Dialog
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.galsavik.crack.R
import com.galsavik.crack.data.model.TotalUsedCategoryRequest
import com.galsavik.crack.data.model.newDoubleSingleOngoingGameModel.QuestionRequest
import com.galsavik.crack.data.model.newDoubleSingleOngoingGameModel.QuestionResponse
import com.galsavik.crack.data.model.notification.GetAllNotificationsResponse
import com.galsavik.crack.data.model.notification.UpdateNotificationRequest
import com.galsavik.crack.data.model.notification.UserOngoingQuizForNotificationRequest
import com.galsavik.crack.data.model.questionModels.Levels
import com.galsavik.crack.data.model.questionModels.Question
import com.galsavik.crack.main.adapter.AllNotiAdapter
import com.galsavik.crack.main.view.DrugiqCongratulationActivity
import com.galsavik.crack.main.view.GameActivities.TwoPlayerBattleActivity
import com.galsavik.crack.main.view.WinLosseactivity.GameResultActivity
import com.galsavik.crack.main.view.WinLosseactivity.LoseActivity
import com.galsavik.crack.main.view.WinLosseactivity.WinActivity
import com.galsavik.crack.main.view.categoryChooseActivities.CategorySpinActivity
import com.galsavik.crack.main.view.mainActivities.DashboardActivity
import com.galsavik.crack.utils.NetworkConnectivity
import com.galsavik.crack.utils.PrefHelper
import com.galsavik.crack.utils.RetrofitFactory
import com.galsavik.crack.utils.isNetworkAvailable
import com.galsavik.crack.utils.setFullScreen
import com.galsavik.crack.utils.showDialogBlock
import com.galsavik.crack.utils.showMessageInternet
import com.galsavik.crack.utils.showToast
import com.galsavik.crack.utils.showToasts
import com.galsavik.crack.utils.viewUtils.HardBoldTextView
import com.galsavik.crack.utils.viewUtils.RegularTextView

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.launch

import org.json.JSONObject

import retrofit2.Response

class AllNotificationActivity : AppCompatActivity(), View.OnClickListener {
    /**
     * Gives access to the stored auth token, game type, opponent id and the progress indicator
     * used by every request in this screen.
     */
    lateinit var pref: PrefHelper
    /**
     * Shared by every launch in this activity, so an exception that escapes a coroutine's own try
     * block is logged and the progress indicator is hidden instead of the app crashing.
     */
    lateinit var myHandler: CoroutineExceptionHandler
    /**
     * Holds the same list object as the latest QuestionResponse.levels, so writes through either
     * name reach the same Levels items.
     */
    private lateinit var listLevels: ArrayList<Levels>
    /**
     * Changed only when a question response carries a non-null is_respin, so it keeps the last
     * value seen across calls.
     */
    private var isRespin: Int? = null
    private lateinit var notificationManager: NotificationManager
    /**
     * One list instance for the activity's lifetime; the adapter is given this same reference, and
     * its emptiness decides whether a reconnect triggers another fetch.
     */
    private lateinit var notifications: ArrayList<GetAllNotificationsResponse>
    lateinit var networkConnectivity: NetworkConnectivity
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setFullScreen(this)
        setContentView(R.layout.activity_all_notification)
        findViewById<HardBoldTextView>(R.id.txtToolbar).text = "Notification"
        findViewById<ImageView>(R.id.imgBackToolbar).setOnClickListener(this)
        notifications = ArrayList()

        pref = PrefHelper(this)

        // Must be assigned before cancelAll below, because the property is lateinit.
        notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Clears every notification this app has posted to the status bar, since they are now
        // shown in the list on this screen.
        notificationManager.cancelAll()

        // Runs only for exceptions that reach the coroutine uncaught; failures caught inside the
        // launch blocks never get here.
        myHandler = CoroutineExceptionHandler { _, exception ->
            pref.hideProgress()
            Log.e("CoroutineException", "Exception handled: ${exception.localizedMessage}")
        }
        // Must run after pref and myHandler are assigned, because the fetch uses both.
        loadAllNotifications()
    }

    private fun loadAllNotifications() {
        // Shown before connectivity is known; it is hidden by the fetch or by the error handling
        // around it.
        pref.showProgress(this)
        // Observed with this activity as lifecycle owner, so callbacks stop when the activity is
        // destroyed.
        networkConnectivity = NetworkConnectivity(application)
        networkConnectivity.observe(this, Observer { isConnected ->
            if (isConnected == true) {
                // Once the list holds items, later reconnects do not refetch. If the server
                // returned an empty list, each reconnect fetches again.
                if (notifications.isEmpty()) {
                    // The try block catches request and parsing errors and reports them through
                    // showMessageInternet; myHandler covers anything outside it.
                    lifecycleScope.launch(myHandler) {
                        try {
                            getAllNotificationApi()
                        } catch (ex: Exception) {
                            pref.hideProgress()
                            showMessageInternet(this@AllNotificationActivity, ex)
                        }
                    }
                }
            } else if (isConnected == false) {
                showToast(this, "Please check your internet connection and try again.")
            }
        })
    }

    private suspend fun getAllNotificationApi() {
        // The token is sent as a Bearer authorization value; the response body is a list of
        // GetAllNotificationsResponse.
        val response = RetrofitFactory.api.getAllNotifications("Bearer " + pref.authToken)
        if (response.isSuccessful) {
            response.body()?.let {
                // Clear-then-add keeps the same list object, so the adapter and the reconnect
                // guard see the new contents.
                notifications.clear()
                notifications.addAll(it)
                if (notifications.isNotEmpty()) {
                    if (notifications.size > 0) {
                        findViewById<TextView>(R.id.tvNoDataNoti).visibility = View.GONE
                        findViewById<RecyclerView>(R.id.rvNoti).visibility = View.VISIBLE
                        // The click lambda passes the position and the tapped item to onItemClick.
                        findViewById<RecyclerView>(R.id.rvNoti).adapter =
                            AllNotiAdapter(this@AllNotificationActivity, notifications)
                        { pos, item -> onItemClick(pos, item) }
                    } else {
                        findViewById<TextView>(R.id.tvNoDataNoti).visibility = View.VISIBLE
                        findViewById<RecyclerView>(R.id.rvNoti).visibility = View.GONE
                    }
                } else {
                    // An empty server list shows the no-data text and hides the RecyclerView.
                    findViewById<TextView>(R.id.tvNoDataNoti).visibility = View.VISIBLE
                    findViewById<RecyclerView>(R.id.rvNoti).visibility = View.GONE
                }
                pref.hideProgress()
            }
        } else {
            pref.hideProgress()
            // The error body is parsed as JSON and its "message" field is used. A body that is not
            // such JSON throws, and the caller's catch reports the exception.
            val jObjError = JSONObject(response.errorBody()?.string())
            when (response.code()) {
                // 401 and 403 show the blocking dialog from showDialogBlock; any other failure
                // code only shows a toast.
                401, 403 -> {
                    showDialogBlock(this@AllNotificationActivity, jObjError.getString("message"))
                }
                else -> showToasts(this, jObjError.getString("message").toString())
            }
        }
    }

    private fun onItemClick(pos: Int, notification: GetAllNotificationsResponse) {
        // Only "QL" needs the quiz's ongoing state before the update request. Other types reuse
        // the notification's own fields.
        if (notification.type == "QL") {
            pref.showProgress(this)
            // Offline is checked before launching, so no coroutine starts without a network; the
            // progress indicator shown just above is hidden in the else branch.
            if (this@AllNotificationActivity.isNetworkAvailable()) {
                lifecycleScope.launch(myHandler) {
                    try {
                        onGoingNotiApi(notification)
                    } catch (ex: Exception) {
                        pref.hideProgress()
                        showMessageInternet(this@AllNotificationActivity, ex)
                    }
                }
            } else {
                pref.hideProgress()
                showToasts(
                    this@AllNotificationActivity,
                    "Please check your internet connection and try again."
                )
            }
        } else {
            pref.showProgress(this)
            if (this@AllNotificationActivity.isNetworkAvailable()) {
                lifecycleScope.launch(myHandler) {
                    try {
                        // Placeholders: updateNotificationApi reads catName, catId and
                        // currentLevel only in its "QL" branch, which this path never reaches.
                        updateNotificationApi(notification, "", 0, 0, 0)
                    } catch (ex: Exception) {
                        pref.hideProgress()
                        showMessageInternet(this@AllNotificationActivity, ex)
                    }
                }
            } else {
                pref.hideProgress()
                showToasts(
                    this@AllNotificationActivity,
                    "Please check your internet connection and try again."
                )
            }
        }
    }

    /**
     * Sends the notification id to the update endpoint and, only on status 200, opens the screen
     * that matches notification.type. A type other than CQ, W, L or QL only hides the progress
     * indicator.
     */
    private suspend fun updateNotificationApi(
        notification: GetAllNotificationsResponse,
        catName: String,
        catId: Int,
        currentLevel: Int,
        totalQuizTimeStop: Int
    ) {
        val response = RetrofitFactory.api.updateNotification(
            "Bearer " + pref.authToken,
            UpdateNotificationRequest(notification.notifications_id)
        )
        // Only an exact 200 counts as success here; any other code, including other 2xx codes,
        // takes the error branch.
        if (response.code() == 200) {
            pref.hideProgress()
            if (notification.type == "CQ") {
                // Opens the two-player battle with gametype "YourTurn" and source "notiSource",
                // passing the opponent's name and picture from the notification.
                startActivity(Intent(this, TwoPlayerBattleActivity::class.java)
                    .putExtra("quizId", notification.quiz_id.toInt())
                    .putExtra("source", "notiSource")
                    .putExtra("profilePic", notification.profile_pic)
                    .putExtra("gametype", "YourTurn")
                    .putExtra("opponentName", notification.username))
            } else if (notification.type == "W") {
                // W and L send the same extras, including opponentId from from_user_id, but to
                // different result screens.
                startActivity(Intent(this, WinActivity::class.java)
                    .putExtra("quizId", notification.quiz_id.toInt())
                    .putExtra("source", "notiSource")
                    .putExtra("opponentId", notification.from_user_id)
                    .putExtra("profilePic", notification.profile_pic)
                    .putExtra("opponentName", notification.username))
            } else if (notification.type == "L") {
                startActivity(Intent(this, GameResultActivity::class.java)
                    .putExtra("quizId", notification.quiz_id.toInt())
                    .putExtra("source", "notiSource")
                    .putExtra("opponentId", notification.from_user_id)
                    .putExtra("profilePic", notification.profile_pic)
                    .putExtra("opponentName", notification.username))
            } else if (notification.type == "QL") {
                // currentLevel comes from the ongoing-quiz response. Example: currentLevel 0 with
                // category "X" and id 7 stores the opponent and opens the congratulation screen
                // with cat "X", catID 7. currentLevel 3 shows the already-started dialog instead.
                if (currentLevel == 0) {
                    // Clearing gametype here matters because totalUsedCategoryApi chooses its
                    // endpoint by whether gametype equals "Solo".
                    PrefHelper(this@AllNotificationActivity).gametype = ""
                    pref.opponentId = notification.from_user_id
                    startActivity(
                        Intent(this, DrugiqCongratulationActivity::class.java)
                            .putExtra("cat", catName)
                            .putExtra("catID", catId)
                            .putExtra("quizId", notification.quiz_id.toInt())
                    )
                } else {
                    showGameStartedDialogBlock("Game has already started!")
                }
            }
        } else {
            pref.hideProgress()
            val jObjError = JSONObject(response.errorBody()?.string())
            when (response.code()) {
                401, 403 -> {
                    showDialogBlock(this@AllNotificationActivity, jObjError.getString("message"))
                }
                else -> showToasts(this, jObjError.getString("message").toString())
            }
        }
    }

    /**
     * Requests one level's questions from the solo endpoint when source is "soloOnGoing" and from
     * the two-player endpoint otherwise, both with the same QuestionRequest, then hands the
     * response to fetchLevelWiseQuestion.
     */
    private fun initQuestion(
        source: String,
        quizId: Int,
        catID: Int,
        level: Int,
        category: String,
        total_quiz_time_stop: Int,
    ) {
        lifecycleScope.launch(myHandler) {
            try {
                val response = if (source == "soloOnGoing") {
                    RetrofitFactory.api.getSinglePlayerOngoingQuestionLevelWise(
                        "Bearer " + pref.authToken,
                        QuestionRequest(quizId, catID, level)
                    )
                } else {
                    RetrofitFactory.api.getDoublePlayerOngoingQuestionLevelWise(
                        "Bearer " + pref.authToken,
                        QuestionRequest(quizId, catID, level)
                    )
                }
                fetchLevelWiseQuestion(
                    response,
                    source,
                    quizId,
                    catID,
                    level,
                    category,
                    total_quiz_time_stop
                )
            } catch (ex: Exception) {
                pref.hideProgress()
                showMessageInternet(this@AllNotificationActivity, ex)
            }
        }
    }

    /**
     * Turns a question response into navigation. It either ends the round through
     * totalUsedCategoryApi or opens the congratulation screen, with or without the serialized
     * questions.
     */
    private fun fetchLevelWiseQuestion(
        res: Response<QuestionResponse>,
        source: String,
        quizId: Int,
        catID: Int,
        level: Int,
        category: String,
        total_quiz_time_stop: Int
    ) {
        if (res.isSuccessful) {
            res.body()?.let { data ->
                listLevels = data.levels
                // Each level stores its questions as a JSON string; it is parsed into Question
                // objects and saved in questList on the same level object, so the later Gson
                // serialization includes the parsed lists.
                for (i in listLevels.indices) {
                    val questList = GsonBuilder()
                        .create()
                        .fromJson(listLevels[i].questions, Array<Question>::class.java)
                        .toList()
                    data.levels[i].questList = questList
                }
                // Reads index 0 of levels. An empty list throws here, and the exception is caught
                // in initQuestion's catch.
                val levelNo = data.levels[0].level_no
                data.is_respin?.let { isRespin = it }

                // && binds tighter than ||, so this is isRespin == 2, or (first level equals
                // maxLevel and question_id is null). Example: isRespin 1, level_no 5, maxLevel 5,
                // question_id null gives true and calls totalUsedCategoryApi.
                if (isRespin == 2 || data.levels[0].level_no == data.maxLevel && data.question_id == null) {
                    if (this.isNetworkAvailable()) {
                        totalUsedCategoryApi(quizId, category)
                    } else {
                        showToasts(
                            this@AllNotificationActivity,
                            "Please check your internet connection and try again."
                        )
                    }
                } else {
                    // Level 0 opens the congratulation screen with only category and quiz ids and
                    // no question payload.
                    if (levelNo == 0) {
                        PrefHelper(this@AllNotificationActivity).gametype = ""
                        startActivity(
                            Intent(this@AllNotificationActivity, DrugiqCongratulationActivity::class.java)
                                .putExtra("cat", category)
                                .putExtra("catID", catID)
                                .putExtra("quizId", quizId)
                        )
                    } else {
                        // The whole response, including the parsed question lists, travels as a
                        // JSON string extra so the next screen can rebuild it.
                        val json = Gson().toJson(data)
                        val intent = Intent(this@AllNotificationActivity, DrugiqCongratulationActivity::class.java)
                        intent.putExtra("source", source)
                        intent.putExtra("cat", category)
                        intent.putExtra("catID", catID)
                        intent.putExtra("quizId", quizId)
                        intent.putExtra("currentLevel", level)
                        intent.putExtra("totalQuizTimeStop", total_quiz_time_stop)
                        intent.putExtra("OngoingQuestion", json)
                        startActivity(intent)
                        pref.hideProgress()
                    }
                }
            }
        } else {
            // Error bodies are handled the same way as in the other requests, except for the 410
            // case below.
            pref.hideProgress()
            val jObjError = JSONObject(res.errorBody()?.string())
            when (res.code()) {
                401, 403 -> {
                    showDialogBlock(this@AllNotificationActivity, jObjError.getString("message"))
                }
                410 -> {
                    // 410 is ignored without a message
                }
                else -> showToasts(this, jObjError.getString("message").toString())
            }
        }
    }

    /**
     * Builds a full-screen, non-cancelable dialog from dialog_block_admin showing message. Back
     * and outside taps do not close it; only its OK text does.
     */
    private fun showTimeExpireDialogBlock(message: String?) {
        val dialog = Dialog(this, android.R.style.Theme_Light)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val window = dialog.window
        // The window gets a tinted background so the screen behind stays partly visible.
        window?.setBackgroundDrawable(ColorDrawable(Color.parseColor("#99000000")))
        dialog.setContentView(R.layout.dialog_block_admin)
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        val txtMessageAdminBlock = dialog.findViewById<RegularTextView>(R.id.txtMessageAdminBlock)
        val txtOkAdminblock = dialog.findViewById<RegularTextView>(R.id.txtOkAdminblock)
        txtMessageAdminBlock.text = message
        dialog.show()
        txtOkAdminblock.setOnClickListener {
            // Dismissal runs inside a coroutine with myHandler, so an exception there is reported
            // instead of crashing.
            lifecycleScope.launch(myHandler) {
                try {
                    dialog.dismiss()

                } catch (ex: Exception) {
                    pref.hideProgress()
                    showMessageInternet(this@AllNotificationActivity, ex)
                }
            }
        }
    }

    /**
     * Asks the server whether the quiz still allows a category choice and opens the category
     * spinner or the lose screen based on the answer.
     */
    private fun totalUsedCategoryApi(quizId: Int, category: String) {
        lifecycleScope.launch(myHandler) {
            try {
                pref.showProgress(this@AllNotificationActivity)
                // Picks the solo endpoint only when the stored gametype is exactly "Solo"; every
                // other value, including the empty string set elsewhere in this class, uses the
                // two-player endpoint.
                val response = if (pref.gametype == "Solo") {
                    RetrofitFactory.api.totalUsedCategoryForSolo(
                        "Bearer " + pref.authToken,
                        TotalUsedCategoryRequest(quizId)
                    )
                } else {
                    RetrofitFactory.api.totalUsedCategory(
                        "Bearer " + pref.authToken,
                        TotalUsedCategoryRequest(quizId)
                    )
                }

                if (response.isSuccessful) {
                    // A null body throws on !! and is reported by the catch below. is_status 1
                    // opens CategorySpinActivity; any other value opens LoseActivity. Both get
                    // source "Congratulations".
                    if (response.body()!!.is_status == 1) {
                        startActivity(Intent(this@AllNotificationActivity, CategorySpinActivity::class.java)
                            .putExtra("source", "Congratulations")
                            .putExtra("cat", category)
                            .putExtra("quizId", quizId))
                        pref.hideProgress()
                    } else {
                        startActivity(Intent(this@AllNotificationActivity, LoseActivity::class.java)
                            .putExtra("source", "Congratulations")
                            .putExtra("cat", category)
                            .putExtra("quizId", quizId))
                        pref.hideProgress()
                    }
                } else {
                    val jObjError = JSONObject(response.errorBody()?.string())
                    when (response.code()) {
                        401, 403 -> {
                            showDialogBlock(this@AllNotificationActivity, jObjError.getString("message"))
                        }
                        else -> showToasts(this@AllNotificationActivity, jObjError.getString("message").toString())
                    }
                }
            } catch (t: Exception) {
                showMessageInternet(this@AllNotificationActivity, t)
            }
        }
    }

    /**
     * Only the toolbar back image is registered with this listener.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.imgBackToolbar -> {
                // Calls the superclass back handling directly, so the activity gets the same
                // default back behavior as the system back key.
                super.onBackPressed()
            }
        }
    }

    /**
     * Checks the network again, because the coroutine starts after onItemClick's check. Then it
     * runs the ongoing-quiz request, reporting any exception through showMessageInternet.
     */
    private suspend fun onGoingNotiApi(notification: GetAllNotificationsResponse) {
        if (!this@AllNotificationActivity.isNetworkAvailable()) {
            showToasts(
                this@AllNotificationActivity,
                "Please check your internet connection and try again."
            )
        } else {
            try {
                userOngoingQuizForNotiApi(notification)
            } catch (ex: Exception) {
                pref.hideProgress()
                showMessageInternet(this@AllNotificationActivity, ex)
            }
        }
    }

    /**
     * Fetches the quiz's current state for a "QL" notification and forwards the category name,
     * category id, current level and total quiz time stop into updateNotificationApi.
     */
    private suspend fun userOngoingQuizForNotiApi(notification: GetAllNotificationsResponse) {
        val response = RetrofitFactory.api.userOngoingQuizForNotification(
            "Bearer " + pref.authToken,
            UserOngoingQuizForNotificationRequest(notification.quiz_id.toInt())
        )
        when (response.code()) {
            200 -> {
                // Hidden before the second request. updateNotificationApi does not show it again
                // while the update call runs.
                pref.hideProgress()
                // apply makes the response fields readable by name; a null body throws on !! and
                // is caught in onGoingNotiApi.
                response.body()!!.apply {
                    updateNotificationApi(
                        notification,
                        category_name,
                        current_category_id,
                        current_level,
                        total_quiz_time_stop
                    )
                }
            }

            else -> {
                pref.hideProgress()
                val jObjError = JSONObject(response.errorBody()?.string())
                when (response.code()) {
                    401, 403 -> {
                        showDialogBlock(this@AllNotificationActivity, jObjError.getString("message"))
                    }

                    else -> showToasts(this, jObjError.getString("message").toString())
                }
            }
        }
    }

    /**
     * Shows a non-cancelable dialog whose only way out is OK. OK returns the user to the
     * dashboard.
     */
    private fun showGameStartedDialogBlock(message: String?) {
        val dialog = Dialog(this@AllNotificationActivity, android.R.style.Theme_Light)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val window = dialog.window
        window?.setBackgroundDrawable(ColorDrawable(Color.parseColor("#99000000")))
        dialog.setContentView(R.layout.dialog_block_admin)
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        val txtMessageAdminBlock = dialog.findViewById<RegularTextView>(R.id.txtMessageAdminBlock)
        val txtOkAdminblock = dialog.findViewById<RegularTextView>(R.id.txtOkAdminblock)
        txtMessageAdminBlock.text = message
        dialog.show()
        txtOkAdminblock.setOnClickListener {
            startActivity(
                Intent(
                    this@AllNotificationActivity,
                    DashboardActivity::class.java
                )
            )
            // Finishes this activity and all activities below it in the task, so back cannot
            // return to the notification list after the dashboard opens.
            finishAffinity()
        }
    }
}
