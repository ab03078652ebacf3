/*
 * Runs the game-choice screen, with solo and two-player buttons, a tab of opponents whose turn is
 * pending, a tab of ongoing quizzes and a subscription button. When it is started with a
 * "fromSource" extra, it watches connectivity. Once online with no categories loaded, it fetches
 * the categories, stores them and their S3 share URLs through PrefHelper, then loads turns and
 * ongoing quizzes one after another. Tapping an ongoing quiz opens a result screen or a
 * congratulation screen, or it fetches the level's questions, which can end in a category-usage
 * check that opens either the spin screen or the lose screen. Network work runs in lifecycleScope
 * under myHandler, behind pref's progress dialog, and PrefHelper.gametype carries the chosen mode
 * to later screens and to totalUsedCategoryApi.
 */
package com.galsavik.crack.main.view.mainActivities

import android.app.Dialog
import android.app.NotificationManager
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.Window
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.google.firebase.inappmessaging.FirebaseInAppMessaging
import com.google.firebase.inappmessaging.FirebaseInAppMessagingClickListener
import com.google.firebase.inappmessaging.model.Action
import com.google.firebase.inappmessaging.model.InAppMessage
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.galsavik.crack.R
import com.galsavik.crack.data.model.TotalUsedCategoryRequest
import com.galsavik.crack.data.model.categoryModels.CategoryModel
import com.galsavik.crack.data.model.newDoubleSingleOngoingGameModel.QuestionRequest
import com.galsavik.crack.data.model.newDoubleSingleOngoingGameModel.QuestionResponse
import com.galsavik.crack.data.model.ongoingModels.DoublePlayerOnGoing
import com.galsavik.crack.data.model.questionModels.Levels
import com.galsavik.crack.data.model.questionModels.Question
import com.galsavik.crack.data.model.turnmodel.TotalUser
import com.galsavik.crack.main.adapter.ChooseGameTurnAdapter
import com.galsavik.crack.main.adapter.OnGoingAdapter
import com.galsavik.crack.main.listener.BuyClick
import com.galsavik.crack.main.view.DrugiqCongratulationActivity
import com.galsavik.crack.main.view.GameActivities.SelectOpponentActivity
import com.galsavik.crack.main.view.GameActivities.SoloActivity
import com.galsavik.crack.main.view.GameActivities.TwoPlayerBattleActivity
import com.galsavik.crack.main.view.WinLosseactivity.GameResultActivity
import com.galsavik.crack.main.view.WinLosseactivity.LoseActivity
import com.galsavik.crack.main.view.categoryChooseActivities.CategorySpinActivity
import com.galsavik.crack.main.view.fragment.BuyProVersionFragment
import com.galsavik.crack.utils.ConstantUtils
import com.galsavik.crack.utils.NetworkConnectivity
import com.galsavik.crack.utils.PrefHelper
import com.galsavik.crack.utils.RetrofitFactory
import com.galsavik.crack.utils.S3Utils
import com.galsavik.crack.utils.isNetworkAvailable
import com.galsavik.crack.utils.setFullScreen
import com.galsavik.crack.utils.showDialogBlock
import com.galsavik.crack.utils.showMessageInternet
import com.galsavik.crack.utils.showToast
import com.galsavik.crack.utils.showToasts
import com.galsavik.crack.utils.trackEvent
import com.galsavik.crack.utils.viewUtils.RegularTextView
import kotlinx.android.synthetic.main.activity_start_game.*
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.launch
import org.json.JSONObject
import retrofit2.Response

/**
 * Serves as the click listener for its own views and as the BuyClick passed to
 * BuyProVersionFragment.newInstance, and it receives in-app message clicks while it is registered
 * with Firebase In-App Messaging.
 */
class StartGameActivity : AppCompatActivity(), View.OnClickListener, BuyClick,
    FirebaseInAppMessagingClickListener {
    /**
     * Stays "" unless the launching intent carries "fromSource"; onBackPressed compares it with
     * "Dashboard".
     */
    private var fromSource = ""
    /**
     * Server categories. While this is non-empty, later connectivity changes in initfetchcategory
     * do not refetch.
     */
    var listCategory = ArrayList<CategoryModel>()
    /**
     * One S3 share URL per category, appended in the same order as listCategory.
     */
    var listImages = ArrayList<String>()
    /**
     * Replaced wholesale by getTurnFriendsAPi; onItemClick indexes it by adapter position, so it
     * must match the list the adapter was built from.
     */
    var listTurnOpponent = ArrayList<TotalUser>()
    /**
     * Combined list with double-player entries first and single-player entries after;
     * onItemClickOnGoing indexes it by adapter position.
     */
    var listOnGoing = ArrayList<DoublePlayerOnGoing>()
    /**
     * Raw halves of the last ongoingQuiz response, cleared at the start of each call before being
     * merged into listOnGoing.
     */
    var listOnGoingDouble = ArrayList<DoublePlayerOnGoing>()
    var listOnGoingSingle = ArrayList<DoublePlayerOnGoing>()
    /**
     * Subscription button, shown only while pref.isSubscribed is 0.
     */
    private lateinit var ivFabStartGame: ImageView
    lateinit var pref: PrefHelper
    /**
     * Shared by every coroutine launched here; it catches exceptions that escape the inner try
     * blocks.
     */
    lateinit var myHandler: CoroutineExceptionHandler
    /**
     * Levels of the most recent question response, set in fetchLevelWiseQuestion.
     */
    private lateinit var listLevels: ArrayList<Levels>
    /**
     * A value of 2 sends fetchLevelWiseQuestion straight to the category-usage check.
     */
    private var isRespin: Int? = null
    private lateinit var notificationManager: NotificationManager
    /**
     * Created only when initfetchcategory runs, so it stays uninitialised if the intent has no
     * "fromSource".
     */
    lateinit var networkConnectivity: NetworkConnectivity

    /**
     * Cancels two notifications by ID, then builds the screen. initAll must run before listner,
     * because listner reads ivFabStartGame, which initAll assigns; the lateinit property would
     * throw otherwise.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setFullScreen(this)
        setContentView(R.layout.activity_start_game)
        notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.cancel(ConstantUtils.NOTIFICATION_ID_L)
        notificationManager.cancel(ConstantUtils.NOTIFICATION_ID_CQ)
        initAll()
        listner()
    }

    /**
     * All six views route to onClick, which tells them apart by view identity.
     */
    private fun listner() {
        txtDashboardTurn.setOnClickListener(this)
        txtSolo.setOnClickListener(this)
        txtTwoPlayer.setOnClickListener(this)
        txtTurn.setOnClickListener(this)
        txtOnGoing.setOnClickListener(this)
        ivFabStartGame.setOnClickListener(this)
    }

    /**
     * pref and myHandler are assigned before initfetchcategory runs, because it uses both. Without
     * a "fromSource" extra no fetch starts and every list stays empty until a tab is tapped.
     */
    private fun initAll() {

        trackEvent("choose_game_event")
        // Fires the same event name to analytics and to in-app messaging, so campaigns triggered
        // by this event can appear on this screen.
        FirebaseInAppMessaging.getInstance().triggerEvent("choose_game_event")
        // The activity registers itself, so in-app message clicks arrive in messageClicked, until
        // onDestroy removes it.
        FirebaseInAppMessaging.getInstance().addClickListener(this)

        listCategory = ArrayList<CategoryModel>()
        pref = PrefHelper(this)
        // Handles exceptions thrown outside any try, including ones thrown inside a catch block,
        // and hides the progress dialog so it does not stay open.
        myHandler = CoroutineExceptionHandler { context, exception ->
            pref.hideProgress()
            Log.e("CoroutineException", "Exception handled: ${exception.localizedMessage}")
        }
        ivFabStartGame = findViewById(R.id.ivFabStartGame)
        if (intent.hasExtra("fromSource")) {
            // A null extra becomes the text "null" through toString, which does not equal
            // "Dashboard", so back navigation then goes to the dashboard.
            fromSource = intent.getStringExtra("fromSource").toString()
            initfetchcategory()
        }
        imgBackToolbar.visibility = View.GONE
        txtToolbar.text = "Choose Game"
    }

    /**
     * Shows progress, then observes connectivity for the activity's lifecycle. Each true value
     * while listCategory is empty launches fetchcategory, so the fetch is repeated on reconnect
     * until categories arrive. A false value shows a toast, and a null value does nothing.
     */
    private fun initfetchcategory() {
        pref.showProgress(this)
        networkConnectivity = NetworkConnectivity(
            application
        )
        networkConnectivity.observe(this) { isInternetAvailable ->
            if (isInternetAvailable == true) {
                if (listCategory.isEmpty()) {
                    // Exceptions from fetchcategory, and from the turn and ongoing calls it
                    // awaits, land in this catch, which hides progress and reports the error.
                    lifecycleScope.launch(myHandler) {
                        try {
                            fetchcategory()
                        } catch (e: Exception) {
                            pref.hideProgress()
                            showMessageInternet(this@StartGameActivity, e)

                        }

                    }

                }
            } else if (isInternetAvailable == false) {
                showToast(
                    this,
                    "Please check your internet connection and try again."
                )
            }
        }

    }

    /**
     * Loads categories, then turns, then ongoing quizzes, one after another. The progress dialog
     * is hidden after all three succeed, or when the category list is empty. Errors thrown here
     * reach the catch in initfetchcategory.
     */
    suspend fun fetchcategory() {
        // Every request here sends pref.authToken as a bearer token.
        val response = RetrofitFactory.api.getcategory("Bearer ${pref.authToken}")
        if (response.isSuccessful) {
            val model = response.body()
            if (model != null) {
                // addAll appends, so the list avoids duplicates only because initfetchcategory
                // calls this only while the list is empty.
                listCategory.addAll(model)
                if (listCategory.isEmpty()) {
                    pref.hideProgress()
                    return
                }
                val gson = Gson()
                val categoryListStr = gson.toJson(listCategory)
                pref.setListCategory(categoryListStr)
                // Maps each category's image_url to a share URL; for example, 3 categories give a
                // listImages of size 3 in the same order.
                for (index in 0 until listCategory.size) {
                    val shareUrl =
                        S3Utils.generateS3ShareUrl(this, listCategory[index].image_url)
                    listImages.add(shareUrl)
                }
                val gsonImages = Gson()
                val jsonImages = gsonImages.toJson(listImages)
                pref.setListImage(jsonImages)
                // These calls run in sequence: ongoingQuizAPi starts only after getTurnFriendsAPi
                // returns, and progress is hidden only after both.
                getTurnFriendsAPi()
                ongoingQuizAPi()
                pref.hideProgress()


            }
        } else {  //error
            pref.hideProgress()
            // The error body is read as JSON with a "message" field. A 401 or 403 shows the
            // blocking dialog, and any other code shows a toast.
            val errorObject = JSONObject(response.errorBody()?.string())
            if (response.code() == 401 || response.code() == 403) {
                showDialogBlock(this, errorObject.getString("message"))
            } else {
                showToasts(
                    this,
                    errorObject.getString("message")
                )
            }
        }
    }


    /**
     * Rebuilds listOnGoing from the response and sets the ongoing list's adapter. It does not hide
     * progress on success, so its callers do that after it returns.
     */
    suspend fun ongoingQuizAPi() {
        val response = RetrofitFactory.api.ongoingQuiz("Bearer ${pref.authToken}")
        if (response.isSuccessful) {
            val model = response.body()
            if (model != null) {
                listOnGoingSingle.clear()
                listOnGoingDouble.clear()
                listOnGoingDouble.addAll(model.doublePlayer)
                listOnGoingSingle.addAll(model.singlePlayer)

                listOnGoing.clear()
                if (listOnGoingDouble.size > 0) {
                    for (i in 0 until listOnGoingDouble.size) {
                        // Only double-player entries get the tag 2; onItemClickOnGoing uses it to
                        // choose the battle path. Single-player entries keep the double_solo the
                        // server sent.
                        listOnGoingDouble[i].double_solo = 2
                    }
                    // Order sets positions: for example, 2 double and 1 single give battle entries
                    // at 0 and 1 and the solo entry at 2.
                    listOnGoing.addAll(listOnGoingDouble)
                }
                if (listOnGoingSingle.size > 0) {
                    listOnGoing.addAll(listOnGoingSingle)
                }
                if (listOnGoing.isNotEmpty() && listOnGoing.size > 0) {
                    clNodataOnGoing.visibility = View.GONE
                    rvOnGoing.visibility = View.GONE

                    // The adapter's click lambda passes the tapped position into
                    // onItemClickOnGoing, which reads listOnGoing at that index.
                    rvOnGoing.adapter =
                        OnGoingAdapter(this, listOnGoing, { pos -> onItemClickOnGoing(pos) })


                } else {
                    clNodataOnGoing.visibility = View.GONE
                    rvOnGoing.visibility = View.GONE
                }


            }
        } else {  //error
            // A failure while parsing the error body is caught here, so the calling coroutine
            // carries on after the progress is hidden and the message is shown.
            try {
                val errorObject = JSONObject(response.errorBody()?.string())
                if (response.code() == 401 || response.code() == 403) {
                    showDialogBlock(this, errorObject.getString("message"))
                } else {
                    showToasts(
                        this,
                        errorObject.getString("message")
                    )
                }

            } catch (e: Exception) {
                pref.hideProgress()
                showMessageInternet(this, e)

            }

        }
    }

    /**
     * Replaces listTurnOpponent with the response's totalUser list and shows either the turn list
     * or the clHooray empty view. Unlike ongoingQuizAPi, its catch does not hide progress; its
     * callers hide it after it returns.
     */
    suspend fun getTurnFriendsAPi() {
        val response = RetrofitFactory.api.getTurn("Bearer ${pref.authToken}")
        if (response.isSuccessful) {
            val model = response.body()
            if (model != null) {
                listTurnOpponent.clear()
                // After this assignment the field refers to the response's own list, so adapters
                // built later in onClick use that same instance.
                listTurnOpponent = model.totalUser

                if (listTurnOpponent.isNotEmpty() && listTurnOpponent.size > 0) {
                    clHooray.visibility = View.GONE
                    rvTurn.visibility = View.VISIBLE

                    rvTurn.adapter =
                        ChooseGameTurnAdapter(this, listTurnOpponent, { pos -> onItemClick(pos) })

                } else {
                    clHooray.visibility = View.VISIBLE
                    rvTurn.visibility = View.GONE

                }
            }
        } else {  //error
            try {
                val errorObject = JSONObject(response.errorBody()?.string())
                if (response.code() == 401 || response.code() == 403) {
                    showDialogBlock(this, errorObject.getString("message"))
                } else {
                    showToasts(
                        this,
                        errorObject.getString("message")
                    )
                }

            } catch (e: Exception) {
                showMessageInternet(this, e)
            }

        }
    }

    /**
     * Sets gametype to "YourTurn" before the network check, so it changes even when navigation is
     * cancelled. It opens the battle screen with the opponent's full_name and quiz_id.
     */
    fun onItemClick(pos: Int) {
        PrefHelper(this).gametype = "YourTurn"
        if (!isNetworkAvailable(this)) {
            showToast(
                this,
                "Please check your internet connection and try again."
            )
            return
        }
        // A null picture leaves whatever value pref already held for opponentProfileImage.
        if (listTurnOpponent[pos].profile_pic != null) {
            pref.opponentProfileImage = listTurnOpponent[pos].profile_pic
        }
        pref.opponentName = listTurnOpponent[pos].username
        startActivity(
            Intent(this, TwoPlayerBattleActivity::class.java)
                .putExtra("playername", listTurnOpponent[pos].full_name)
                .putExtra("quizId", listTurnOpponent[pos].quiz_id)

        )
    }

    /**
     * Shows progress first; every branch either hides it or hands it to initQuestion, which hides
     * it when it finishes or fails. A completed quiz opens the result screen, a current_level of 0
     * opens the congratulation screen, and any other level fetches that level's questions.
     */
    fun onItemClickOnGoing(pos: Int) {
        pref.showProgress(this)
        // type is "BattleOnGoing" for entries tagged 2 and "soloOnGoing" otherwise; initQuestion
        // checks only for "soloOnGoing" when picking the endpoint.
        val type = if (listOnGoing[pos].double_solo == 2) {
            PrefHelper(this).gametype = "Battle"
            if (listOnGoing[pos].profile_pic != null) {
                pref.opponentProfileImage = listOnGoing[pos].profile_pic
            }
            "BattleOnGoing"
        } else {
            PrefHelper(this).gametype = "Solo"
            if (listOnGoing[pos].profile_pic != null) {
                pref.opponentProfileImage = listOnGoing[pos].profile_pic
            }
            "soloOnGoing"
        }
        if (!isNetworkAvailable(this)) {
            pref.hideProgress()
            showToast(
                this,
                "Please check your internet connection and try again."
            )
            return
        }
        if (listOnGoing[pos].quiz_completed == 1) {
            startActivity(
                Intent(this, GameResultActivity::class.java)
                    .putExtra("quizId", listOnGoing[pos].quiz_id)
                    .putExtra("source", "onGoingQuizComplete")
                    .putExtra("opponentId", listOnGoing[pos].opponent_user_id)
                    .putExtra("profilePic", listOnGoing[pos].profile_pic)
                    .putExtra("opponentName", listOnGoing[pos].username)
            )
            pref.hideProgress()
        } else {
            // Level 0 skips the question fetch, clears gametype, and passes only the category
            // name, category ID and quiz ID.
            if (listOnGoing[pos].current_level == 0) {
                val context = this
                PrefHelper(context).gametype = ""
                startActivity(
                    Intent(context, DrugiqCongratulationActivity::class.java)
                        .putExtra("cat", listOnGoing[pos].category_name)
                        .putExtra("catID", listOnGoing[pos].current_category_id)
                        .putExtra("quizId", listOnGoing[pos].quiz_id)
                )
                pref.hideProgress()
            } else {

                initQuestion(
                    type,
                    listOnGoing[pos].quiz_id,
                    listOnGoing[pos].current_category_id,
                    listOnGoing[pos].current_level,
                    listOnGoing[pos].category_name,
                    listOnGoing[pos].total_quiz_time_stop
                )
            }
        }
    }

    /**
     * Builds a QuestionRequest from the quiz, category and level, and picks the single-player
     * endpoint for "soloOnGoing" and the double-player one for anything else. It then hands the
     * raw Response to fetchLevelWiseQuestion, which runs inside this try, so its exceptions also
     * hide progress here.
     */
    private fun initQuestion(
        source: String, quizId: Int,
        catID: Int, level: Int, category: String, total_quiz_time_stop: Int
    ) {

        lifecycleScope.launch(myHandler) {
            try {
                val request = QuestionRequest(quizId, catID, level)
                val response: Response<QuestionResponse> = if (source == "soloOnGoing") {
                    RetrofitFactory.api.getSinglePlayerOngoingQuestionLevelWise(
                        "Bearer ${pref.authToken}",
                        request
                    )
                } else {
                    RetrofitFactory.api.getDoublePlayerOngoingQuestionLevelWise(
                        "Bearer ${pref.authToken}",
                        request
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
            } catch (e: Exception) {

                pref.hideProgress()
                showMessageInternet(this@StartGameActivity, e)
            }

        }

    }

    /**
     * Decodes each level's questions string into questList, then chooses the next screen. An
     * is_respin of 2, or a last level with no question_id, leads to totalUsedCategoryApi when
     * online. Otherwise a first level_no of 0 opens the congratulation screen with IDs only, and
     * any other level opens it with the whole response as JSON.
     */
    fun fetchLevelWiseQuestion(
        res: Response<QuestionResponse>, source: String,
        quizId: Int,
        catID: Int, level: Int, category: String, total_quiz_time_stop: Int
    ) {
        if (res.isSuccessful) {
            val response = res.body()
            if (response != null) {
                listLevels = response.levels
                // Each level's questions field holds a JSON array string, which Gson parses into
                // an array and then a list; for example, a string with two question objects gives
                // a questList of size 2.
                for (i in 0 until listLevels.size) {
                    val gsonBuilder = GsonBuilder()
                    val gson: Gson = gsonBuilder.create()
                    val listQuest: List<Question> =
                        gson.fromJson<Array<Question>>(listLevels[i].questions, Array<Question>::class.java).toList()
                    response.levels[i].questList = listQuest
                }
                // Reads levels[0], so an empty levels list throws IndexOutOfBoundsException, which
                // is caught in initQuestion.
                val firstLevel = response.levels[0]
                val levelNo = firstLevel.level_no

                // isRespin takes this response's value, so a value from an earlier quiz does not
                // apply when this one has none.
                isRespin = response.is_respin
                // True for every value except 2, including null.
                if (isRespin == null || isRespin != 2) {
                    // For example, with maxLevel 3, a first level_no of 3 and a null question_id,
                    // the code goes to the category-usage check; the same level with a question_id
                    // set goes on to the congratulation screens.
                    if (response.levels[0].level_no == response.maxLevel
                        && response.question_id == null
                    ) {
                        if (isNetworkAvailable(this)) {
                            totalUsedCategoryApi(quizId, category)
                        } else {
                            pref.hideProgress()
                            showToasts(
                                this,
                                "Please check your internet connection and try again."
                            )
                        }
                    } else {

                        if (levelNo == 0) {
                            val context = this
                            PrefHelper(context).gametype = ""
                            startActivity(
                                Intent(context, DrugiqCongratulationActivity::class.java)
                                    .putExtra("cat", category)
                                    .putExtra("catID", catID)
                                    .putExtra("quizId", quizId)
                            )
                            pref.hideProgress()
                        } else {
                            // The response is serialised after the loop has set each level's
                            // questList, and it is passed as the "OngoingQuestion" extra together
                            // with the level and the stop time.
                            val ongoingQuestion = Gson().toJson(response)

                            startActivity(
                                Intent(
                                    this,
                                    DrugiqCongratulationActivity::class.java
                                )
                                    .putExtra("source", source)
                                    .putExtra("cat", category)
                                    .putExtra("catID", catID)
                                    .putExtra("quizId", quizId)
                                    .putExtra("currentLevel", level)
                                    .putExtra("totalQuizTimeStop", total_quiz_time_stop)
                                    .putExtra("OngoingQuestion", ongoingQuestion)
                            )
                            pref.hideProgress()

                        }
                    }
                } else {
                    val context = this
                    if (isNetworkAvailable(context)) {
                        totalUsedCategoryApi(quizId, category)
                    } else {
                        pref.hideProgress()
                        showToasts(
                            context,
                            "Please check your internet connection and try again."
                        )
                    }
                }
            }

        } else {  //error
            pref.hideProgress()
            // A 410 gets its own dialog, whose OK button reloads both lists; 401 and 403 get the
            // blocking dialog, and other codes get a toast.
            val errorObject = JSONObject(res.errorBody()?.string())
            if (res.code() == 401 || res.code() == 403) {
                showDialogBlock(this, errorObject.getString("message"))
            } else if (res.code() == 410) {
                showTimeExpireDialogBlock(errorObject.getString("message"))
            } else {
                showToasts(
                    this,
                    errorObject.getString("message")
                )
            }
        }


    }

    /**
     * Shows the server's message in a full-screen dialog that cannot be cancelled. Its OK button
     * is the only way out: it dismisses the dialog and reloads turns, then ongoing quizzes, behind
     * progress.
     */
    private fun showTimeExpireDialogBlock(message: String) {
        val dialog = Dialog(this, android.R.style.Theme_Light)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val window: Window? = dialog.getWindow()
        // An ARGB colour with partial alpha over black, so the screen behind shows through dimmed.
        window?.setBackgroundDrawable(ColorDrawable(Color.parseColor("#99000000")))
        dialog.setContentView(R.layout.dialog_block_admin)
        // Back press and outside touches are both blocked, so only txtOkAdminblock closes the
        // dialog.
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        val txtMessageAdminBlock: RegularTextView = dialog.findViewById(R.id.txtMessageAdminBlock)
        val txtOkAdminblock: RegularTextView = dialog.findViewById(R.id.txtOkAdminblock)
        txtMessageAdminBlock.text = message
        dialog.show()

        txtOkAdminblock.setOnClickListener {
            lifecycleScope.launch(myHandler) {
                try {
                    dialog.dismiss()
                    pref.showProgress(this@StartGameActivity)
                    getTurnFriendsAPi()
                    ongoingQuizAPi()
                    pref.hideProgress()

                } catch (e: Exception) {
                    pref.hideProgress()
                    showMessageInternet(this@StartGameActivity, e)

                }

            }
        }
    }

    /**
     * Asks the server about category usage for the quiz. A gametype of "Solo" calls the solo
     * endpoint, and any other value ("Battle", "YourTurn" or "") calls the general one. An
     * is_status of 1 opens CategorySpinActivity, and any other value opens LoseActivity, both with
     * source "Congratulations".
     */
    private fun totalUsedCategoryApi(quizId: Int, category: String) {
        lifecycleScope.launch(myHandler) {
            try {
                // Progress is shown again even though the caller may already have shown it.
                pref.showProgress(this@StartGameActivity)
                val request =
                    TotalUsedCategoryRequest(quizId)

                val response = if (pref.gametype == "Solo") {
                    RetrofitFactory.api.totalUsedCategoryForSolo(
                        "Bearer ${pref.authToken}",
                        request
                    )
                } else {
                    RetrofitFactory.api.totalUsedCategory(
                        "Bearer ${pref.authToken}",
                        request
                    )
                }
                if (response.isSuccessful) {
                    // A null body makes !! throw, and the outer catch then hides progress and
                    // reports the error.
                    val model = response.body()!!
                    if (model.is_status == 1) {
                        val context = this@StartGameActivity

                        startActivity(
                            Intent(context, CategorySpinActivity::class.java)
                                .putExtra("source", "Congratulations")
                                .putExtra("cat", category)
                                .putExtra("quizId", quizId)
                        )
                        pref.hideProgress()
                    } else {
                        //go to loser screen
                        val context = this@StartGameActivity
                        startActivity(
                            Intent(context, LoseActivity::class.java)
                                .putExtra("source", "Congratulations")
                                .putExtra("cat", category)
                                .putExtra("quizId", quizId)
                        )
                        pref.hideProgress()
                    }
                } else {  //error
                    pref.hideProgress()
                    val errorObject = JSONObject(response.errorBody()?.string())
                    if (response.code() == 401 || response.code() == 403) {
                        showDialogBlock(this@StartGameActivity, errorObject.getString("message"))
                    } else {
                        showToasts(
                            this@StartGameActivity,
                            errorObject.getString("message")
                        )
                    }

                }

            } catch (e: Exception) {
                pref.hideProgress()
                showMessageInternet(this@StartGameActivity, e)
            }

        }


    }


    /**
     * Each check is a separate if that compares the clicked view by reference, so only one branch
     * matches per click. Solo and two-player set gametype and navigate; the two tabs reload their
     * list and then switch the tab styling.
     */
    override fun onClick(v: View?) {
        if (v == txtDashboardTurn) {
            onBackPressed()
        }

        if (v == txtSolo) {
            val context = this@StartGameActivity
            if (!isNetworkAvailable(context)) {
                showToast(
                    context,
                    "Please check your internet connection and try again."
                )
            } else {
                PrefHelper(context).gametype = "Solo"
                startActivity(
                    Intent(context, SoloActivity::class.java)
                )
            }
        }

        if (v == txtTwoPlayer) {
            val context = this@StartGameActivity
            if (!isNetworkAvailable(context)) {
                showToast(
                    context,
                    "Please check your internet connection and try again."
                )
            } else {
                PrefHelper(context).gametype = "Battle"
                startActivity(
                    Intent(context, SelectOpponentActivity::class.java)
                )
            }
        }

        if (v == txtTurn) {
            val context = this@StartGameActivity
            if (!isNetworkAvailable(context)) {
                showToast(
                    context,
                    "Please check your internet connection and try again."
                )
            } else {
                // The tab styling changes only after getTurnFriendsAPi returns; if it throws, the
                // catch leaves the previous tab's styling in place.
                lifecycleScope.launch(myHandler) {
                    try {
                        pref.showProgress(this@StartGameActivity)
                        getTurnFriendsAPi()
                        rvOnGoing.visibility = View.GONE
                        clNodataOnGoing.visibility = View.GONE
                        // The active tab gets wild_strawberry text and a visible underline view,
                        // and the other tab gets clay_creek text and a hidden underline.
                        txtTurn.setTextColor(resources.getColor(R.color.wild_strawberry, theme))
                        vTurn.visibility = View.VISIBLE
                        txtOnGoing.setTextColor(resources.getColor(R.color.clay_creek, theme))
                        vOnGoing.visibility = View.GONE
                        // Sets the list again from listTurnOpponent's current content, which also
                        // covers a call that returned an error and left earlier entries in place.
                        if (listTurnOpponent.size > 0) {
                            clHooray.visibility = View.GONE
                            rvTurn.visibility = View.VISIBLE
                            rvTurn.adapter =
                                ChooseGameTurnAdapter(
                                    this@StartGameActivity,
                                    listTurnOpponent,
                                    { pos -> onItemClick(pos) })
                        } else {
                            clHooray.visibility = View.VISIBLE
                            rvTurn.visibility = View.GONE
                        }

                        pref.hideProgress()

                    } catch (e: Exception) {
                        pref.hideProgress()
                        showMessageInternet(this@StartGameActivity, e)

                    }

                }

            }
        }

        if (v == txtOnGoing) {
            val context = this
            if (!isNetworkAvailable(context)) {
                showToast(
                    context,
                    "Please check your internet connection and try again."
                )
            } else {
                // Mirrors the turn tab: it loads first and then styles, and on an exception it
                // keeps the previous styling.
                lifecycleScope.launch(myHandler) {
                    try {
                        pref.showProgress(this@StartGameActivity)
                        ongoingQuizAPi()
                        rvTurn.visibility = View.GONE
                        clHooray.visibility = View.GONE
                        txtTurn.setTextColor(resources.getColor(R.color.clay_creek, theme))
                        vTurn.visibility = View.GONE

                        txtOnGoing.setTextColor(resources.getColor(R.color.wild_strawberry, theme))
                        vOnGoing.visibility = View.VISIBLE
                        // The empty view clNodataOnGoing is shown only when the merged list has no
                        // entries.
                        if (listOnGoing.size > 0) {
                            rvOnGoing.visibility = View.VISIBLE
                            clNodataOnGoing.visibility = View.GONE
                            rvTurn.adapter =
                                OnGoingAdapter(
                                    this@StartGameActivity,
                                    listOnGoing,
                                    { pos -> onItemClickOnGoing(pos) }


                                )
                        } else {
                            clNodataOnGoing.visibility = View.VISIBLE
                            rvOnGoing.visibility = View.GONE
                        }

                        pref.hideProgress()

                    } catch (e: Exception) {
                        pref.hideProgress()
                        showMessageInternet(this@StartGameActivity, e)

                    }

                }


            }
        }

        if (v == ivFabStartGame) {
            // Passes this activity as the BuyClick, so onBuyClick can refresh the button's
            // visibility.
            val purchasePlanFragment =
                BuyProVersionFragment.newInstance(this@StartGameActivity)
            purchasePlanFragment.show(
                supportFragmentManager,
                purchasePlanFragment.tag
            )
        }
    }

    /**
     * A "fromSource" of "Dashboard" returns normally. Any other value starts DashboardActivity,
     * and finishAffinity closes this task's activities, so back does not return here.
     */
    override fun onBackPressed() {
        if (fromSource == "Dashboard") {
            super.onBackPressed()
        } else {
            startActivity(Intent(this, DashboardActivity::class.java))
            finishAffinity()
        }

    }

    /**
     * Re-reads pref.isSubscribed with the same rule as onResume.
     */
    override fun onBuyClick() {
        if (pref.isSubscribed == 0) {
            ivFabStartGame.visibility = View.VISIBLE
        } else {
            ivFabStartGame.visibility = View.GONE
        }
    }

    /**
     * Runs each time the activity returns to the foreground, so the button follows subscription
     * changes made on other screens.
     */
    override fun onResume() {
        super.onResume()
        if (pref.isSubscribed == 0) {
            ivFabStartGame.visibility = View.VISIBLE
        } else {
            ivFabStartGame.visibility = View.GONE
        }
    }

    override fun onDestroy() {
        // Removes the listener added in initAll, so in-app message clicks are no longer delivered
        // to this activity once it is destroyed.
        FirebaseInAppMessaging.getInstance().removeClickListener(this)
        super.onDestroy()
    }

    /**
     * Called by Firebase In-App Messaging when a message is tapped while this activity is
     * registered.
     */
    override fun messageClicked(inAppMessage: InAppMessage, action: Action) {
        val clickActionUrl = action.actionUrl.toString()
        val data = inAppMessage.campaignMetadata

    }


}
