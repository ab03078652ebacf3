/*
 * Runs a quiz one level at a time. A level either comes in the starting intent for an ongoing quiz
 * or is fetched by loadLevel, and showLevel turns it into questList and a starting position.
 * showQuestion draws the question at position and starts a count timer, and updateQuestion posts
 * the chosen option; the server's verdict leads either to AnswerActivity or to the incorrect
 * dialog. AnswerActivity, CongratulationActivity and the reward screens report back through
 * onActivityResult, which moves position or level, or reopens the dialog. position, level,
 * secondChance and levelPoints are the state these steps share, and pref.gametype picks between
 * the Solo and the two-player endpoints.
 */
package com.galsavik.crack.main.view.QuestionAnswerActivity

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.galsavik.crack.R
import com.galsavik.crack.data.model.QuizCompleteStatusRequest
import com.galsavik.crack.data.model.UserTakeTimeStopRequest
import com.galsavik.crack.data.model.categoryModels.Category
import com.galsavik.crack.data.model.newDoubleSingleOngoingGameModel.QuestionResponse
import com.galsavik.crack.data.model.questionModels.Question
import com.galsavik.crack.data.model.quizTimeModel.UpdateTimePerQuesRequest
import com.galsavik.crack.main.model.UpdateSinglePlayerDataModel
import com.galsavik.crack.main.view.WaitingPlayerActivity
import com.galsavik.crack.main.view.WinLosseactivity.LoseActivity
import com.galsavik.crack.main.view.mainActivities.DrugStoreActivity
import com.galsavik.crack.main.view.mainActivities.FreeRewardsActivity
import com.galsavik.crack.utils.ConstantUtils
import com.galsavik.crack.utils.NetworkConnectivity
import com.galsavik.crack.utils.PrefHelper
import com.galsavik.crack.utils.RetrofitFactory
import com.galsavik.crack.utils.dialogInitialize
import com.galsavik.crack.utils.isNetworkAvailable
import com.galsavik.crack.utils.setFullScreen
import com.galsavik.crack.utils.showDialogBlock
import com.galsavik.crack.utils.showMessageInternet
import com.galsavik.crack.utils.showToast
import com.galsavik.crack.utils.showToasts
import com.galsavik.crack.utils.trackEvent
import com.galsavik.crack.utils.viewUtils.HardBoldTextView
import com.galsavik.crack.utils.viewUtils.RegularTextView
import com.squareup.picasso.Picasso

import java.text.SimpleDateFormat
import java.util.Calendar

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.launch

import org.json.JSONObject

import retrofit2.Response

/**
 * The quiz itself: shows a level's questions one at a time against the clock, sends each answer to
 * the server and moves on to the answer, congratulation, lose or waiting screen.
 */
class QuestionActivity : AppCompatActivity(), View.OnClickListener {
    lateinit var pref: PrefHelper
    /**
     * Context passed to every coroutine this activity launches, so an exception that no try block
     * catches reaches QuestionActivityExceptionHandler.
     */
    lateinit var myHandler: CoroutineExceptionHandler
    /**
     * How the quiz was started; "soloOnGoing" and "BattleOnGoing" take the level from the intent,
     * and any other value is passed on to CongratulationActivity unless the level ends after a
     * second chance or is the last one.
     */
    var source = ""
    var category = ""
    var catID = 0
    var quizId = 0
    /**
     * Level number shown on screen, first from the intent and afterwards only from a result 3 of
     * CongratulationActivity.
     */
    var level = 1
    /**
     * Highest level of the quiz, from the level response; finishing the questions when level has
     * reached it reports "AllLevelComplete".
     */
    private var maxLevel = 0
    private var ongoingQuestion = ""
    /**
     * Milliseconds left on the clock as this activity knows them; it is handed to the reward
     * screens and read back from them, and a time stop adds 24 hours to it.
     */
    var currentRunningTime = 0L
    /**
     * True while the question runs on a 24-hour time stop, stored or fresh; the time stop button
     * stays disabled then.
     */
    var isRunning24Hrs = false
    var timer10Sec = 0
    /**
     * Time stops used in this quiz, first from the intent and then from the server's
     * total_quiz_time_stop after each time stop.
     */
    var timeStopTaken = 0
    /**
     * Start time of the current question as yyyy-MM-dd HH:mm:ss, sent as the start of the
     * question's time window together with the answer.
     */
    var currentDate = ""
    private var questList: List<Question> = ArrayList()
    /**
     * Index in questList of the question on screen; a value equal to questList.size means the
     * level is done.
     */
    private var position = 0
    /**
     * Sum of correct_points over the right answers of this level, reset by showLevel and sent to
     * CongratulationActivity.
     */
    private var levelPoints = 0
    // "secondChance" once pills were spent on a wrong answer: the run in this category ends with
    // the next right answer, and a second wrong answer ends the quiz.
    private var secondChance = ""
    /**
     * The running clock; startTimer cancels the old one before creating a new one, so this field
     * never leaves two clocks counting.
     */
    private var countTimer: QuestionActivityCountTimer? = null
    /**
     * Built once in onCreate and reused for every wrong answer; its four buttons report through
     * onClick.
     */
    private lateinit var dialogIncorrect: Dialog
    /**
     * Order matters: option number n (1..4), as sent to the server and as named in half_answer, is
     * the button optionIds[n - 1].
     */
    private val optionIds = intArrayOf(R.id.txtOption1, R.id.txtOption2, R.id.txtOption3, R.id.txtOption4)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setFullScreen(this)
        setContentView(R.layout.activity_question)
        pref = PrefHelper(this)
        myHandler = QuestionActivityExceptionHandler(CoroutineExceptionHandler.Key, this)
        // getStringExtra gives null for a missing extra, and toString turns that into the text
        // "null", which is why ongoingQuestion is compared with "null" below.
        source = intent.getStringExtra("source").toString()
        category = intent.getStringExtra("cat").toString()
        catID = intent.getIntExtra("catID", 0)
        quizId = intent.getIntExtra("quizId", 0)
        level = intent.getIntExtra("currentLevel", 1)
        timeStopTaken = intent.getIntExtra("totalQuizTimeStop", 0)
        ongoingQuestion = intent.getStringExtra("OngoingQuestion").toString()
        findViewById<RegularTextView>(R.id.txtCatQue).text = category
        for (id in optionIds) {
            findViewById<HardBoldTextView>(id).setOnClickListener(this)
        }
        findViewById<RelativeLayout>(R.id.relFiftyQue).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.relTimeQue).setOnClickListener(this)
        // The dialog and its listeners exist before any question can be answered wrong.
        initIncorrectDialog()
        showCategoryImage()
        // An ongoing quiz arrives with its level already fetched by the start screen.
        if ((source == "soloOnGoing" || source == "BattleOnGoing") && ongoingQuestion != "null") {
            showLevel(Gson().fromJson(ongoingQuestion, QuestionResponse::class.java))
        } else {
            loadLevel()
        }
    }

    /**
     * A full-screen light dialog that back and outside touches can't close, so the player has to
     * pick second chance, free rewards, drug store or end game.
     */
    private fun initIncorrectDialog() {
        dialogIncorrect = Dialog(this, android.R.style.Theme_Light)
        dialogIncorrect.dialogInitialize(R.layout.dialog_incorrect)
        dialogIncorrect.setCancelable(false)
        dialogIncorrect.setCanceledOnTouchOutside(false)
        dialogIncorrect.findViewById<RegularTextView>(R.id.txtSecondChanceQue).setOnClickListener(this)
        dialogIncorrect.findViewById<RegularTextView>(R.id.txtFreeRewardsQue).setOnClickListener(this)
        dialogIncorrect.findViewById<RegularTextView>(R.id.txtDrugStoreQue).setOnClickListener(this)
        dialogIncorrect.findViewById<RegularTextView>(R.id.txtEndGameQue).setOnClickListener(this)
    }

    private fun showCategoryImage() {
        if (pref.listCategory.isEmpty()) {
            return
        }
        val gson = Gson()
        val list: ArrayList<Category?> = gson.fromJson(pref.listCategory, QuestionActivityCategoryListType().type)
        val listImages: ArrayList<String>? = gson.fromJson(pref.listImage, object : TypeToken<ArrayList<String>>() {}.type)
        // listCategory and listImage are parallel lists: the image of the category whose id equals
        // catID sits at the same index. For example, catID 7 at index 2 loads listImages[2], while
        // an id that isn't found gives -1, which lies outside the indices, so no image loads.
        val index = list.indexOfFirst { it?.id == catID }
        if (listImages != null && index in listImages.indices) {
            Picasso.get().load(listImages[index]).placeholder(R.drawable.placeholder)
                .into(findViewById<ImageView>(R.id.imgCatQue))
        }
    }

    /**
     * Runs initQuestionLoader in the lifecycle scope, which is cancelled when the activity is
     * destroyed.
     */
    private fun loadLevel() {
        pref.showProgress(this)
        lifecycleScope.launch(myHandler) {
            initQuestionLoader()
        }
    }

    /**
     * Hides the progress shown by loadLevel; a successful response with no body shows nothing and
     * keeps the old question list.
     */
    fun fetchLevelWiseQuestion(res: Response<QuestionResponse>) {
        pref.hideProgress()
        if (res.isSuccessful) {
            res.body()?.let { showLevel(it) }
        } else {
            showError(res)
        }
    }

    /**
     * Each level's questions field holds a JSON array as a string; it is parsed into questList and
     * the levels are stored for AnswerActivity, the current level at index 0.
     */
    private fun showLevel(response: QuestionResponse) {
        val gson = Gson()
        for (levels in response.levels) {
            // Array<Question> is read because a generic List type would need a TypeToken for Gson.
            levels.questList = gson.fromJson(levels.questions, Array<Question>::class.java).toList()
        }
        pref.listLevels = gson.toJson(response.levels)
        maxLevel = response.maxLevel
        questList = response.levels[0].questList
        // An ongoing level goes on from its question_id; a new one starts at its first question.
        position = maxOf(0, questList.indexOfFirst { it.question_id == response.question_id })
        levelPoints = 0
        showQuestion()
    }

    private fun optionsOf(question: Question) =
        arrayListOf(question.option_1, question.option_2, question.option_3, question.option_4)

    private fun showQuestion() {
        // Ending the level picks its source: "secondChance" if pills were spent in this run,
        // otherwise "AllLevelComplete" when level >= maxLevel (level 5 of 5), otherwise the
        // starting source.
        if (position >= questList.size) {
            openCongratulation(if (secondChance == "secondChance") secondChance else if (level >= maxLevel) "AllLevelComplete" else source)
            return
        }
        val question = questList[position]
        findViewById<HardBoldTextView>(R.id.txtLevelQue).text = "Level $level"
        findViewById<RegularTextView>(R.id.txtQueNo).text = "Question ${position + 1}/${questList.size}"
        findViewById<RegularTextView>(R.id.txtQuestion).text = question.question
        val options = optionsOf(question)
        for (i in optionIds.indices) {
            val option = findViewById<HardBoldTextView>(optionIds[i])
            // optionsOf and optionIds share one order, so options[i] goes on button i; visibility
            // is reset because a fifty-fifty hides two buttons.
            option.text = options[i]
            option.visibility = View.VISIBLE
        }
        // This undoes the lock set by updateQuestion and a fifty-fifty used on the previous
        // question.
        setAnswersEnabled(true)
        findViewById<RelativeLayout>(R.id.relFiftyQue).isEnabled = true
        // Read from the device clock in its default time zone, the same zone dateFormat uses to
        // parse end_time.
        currentDate = dateFormat().format(Calendar.getInstance().time)
        // A question whose time stop was taken earlier keeps running to its stored end time.
        val endTime = question.end_time
        isRunning24Hrs = question.question_time_stop == 1 && endTime != null
        findViewById<RelativeLayout>(R.id.relTimeQue).isEnabled = !isRunning24Hrs
        // A stored end_time counts only with question_time_stop 1, and then the clock length is
        // end_time minus now (an end 2 hours away gives 7,200,000 ms); every other question gets
        // QUESTION_TIME.
        startTimer(if (endTime != null && isRunning24Hrs) dateFormat().parse(endTime)!!.time - System.currentTimeMillis() else QUESTION_TIME)
    }

    /**
     * The one pattern for every time this activity sends to or reads from the server.
     */
    private fun dateFormat() = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")

    private fun setAnswersEnabled(enabled: Boolean) {
        for (id in optionIds) {
            findViewById<HardBoldTextView>(id).isEnabled = enabled
        }
    }

    private fun startTimer(millis: Long) {
        // Cancelling first keeps at most one clock in countTimer, so the clock restarted after a
        // time stop replaces the running one.
        countTimer?.cancel()
        // The clock blocks touches near its end; a new clock lifts the block.
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
        timer10Sec = 0
        countTimer = QuestionActivityCountTimer(millis, this, 1000)
        countTimer!!.start()
    }

    override fun onClick(v: View?) {
        // Every click is refused while offline, End Game included.
        if (!isNetworkAvailable(this)) {
            showToasts(this, "Please check your internet connection and try again.")
            return
        }
        when (v?.id) {
            // The button's place in optionIds plus one is the answer number: txtOption3 has index
            // 2, so it sends answer 3.
            R.id.txtOption1, R.id.txtOption2, R.id.txtOption3, R.id.txtOption4 -> updateQuestion(optionIds.indexOf(v.id) + 1)
            R.id.relFiftyQue -> {
                // Disabled before the request; useFiftyFiftyApi enables it again on a 204 or
                // another error code.
                findViewById<RelativeLayout>(R.id.relFiftyQue).isEnabled = false
                pref.showProgress(this)
                lifecycleScope.launch(myHandler) { initAllFiftyFifty() }
            }
            R.id.relTimeQue -> {
                // Disabled before the request; useTimeStopApi enables it again on a 204 or another
                // error code.
                findViewById<RelativeLayout>(R.id.relTimeQue).isEnabled = false
                pref.showProgress(this)
                lifecycleScope.launch(myHandler) { initAllTimeStop() }
            }
            R.id.txtSecondChanceQue -> {
                pref.showProgress(this)
                lifecycleScope.launch(myHandler) {
                    // Failures are caught here rather than by myHandler, so the progress is hidden
                    // and the dialog stays open for another choice.
                    try {
                        secondChanceApi()
                    } catch (e: Exception) {
                        pref.hideProgress()
                        showMessageInternet(this@QuestionActivity, e)
                    }
                }
            }
            R.id.txtEndGameQue -> {
                // The dialog goes first because quizOver either finishes the activity or opens the
                // waiting screen.
                dialogIncorrect.dismiss()
                quizOver()
            }
            // Free rewards (result 2) and the drug store (result 3) hand the time back.
            R.id.txtFreeRewardsQue -> openIncorrect(FreeRewardsActivity::class.java)
            R.id.txtDrugStoreQue -> openIncorrect(DrugStoreActivity::class.java)
        }
    }

    /**
     * currentRunningTime goes out as "time" and comes back under the same key in onActivityResult;
     * the dialog is dismissed here and shown again there.
     */
    private fun openIncorrect(screen: Class<*>) {
        dialogIncorrect.dismiss()
        startActivityForResult(Intent(this, screen).putExtra("source", "incorrect").putExtra("time", currentRunningTime), REQUEST_INCORRECT)
    }

    /**
     * Sends the answer (1..4, or 0 when the clock ran out) and the time taken on the question;
     * the server says whether it was right.
     */
    fun updateQuestion(answer: Int) {
        val question = questList[position]
        // The clock stops and the options lock while the server decides, so no second answer goes
        // out for this question.
        countTimer?.cancel()
        setAnswersEnabled(false)
        pref.showProgress(this)
        lifecycleScope.launch(myHandler) {
            try {
                val token = "Bearer " + pref.authToken
                val request = UpdateSinglePlayerDataModel(quizId, question.question_id, answer)
                // The start is currentDate from showQuestion and the end is now, which gives the
                // server the time spent on this question.
                val timeRequest = UpdateTimePerQuesRequest(quizId, question.question_id, currentDate, dateFormat().format(Calendar.getInstance().time))
                val response = if (pref.gametype == "Solo") {
                    RetrofitFactory.api.updateSinglePlayerQuiz(token, request)
                } else {
                    RetrofitFactory.api.updateDoublePlayerQuiz(token, request)
                }
                // The time window is posted only after the answer got a 200, and the verdict then
                // comes from the answer's body.
                if (response.code() == 200) {
                    if (pref.gametype == "Solo") {
                        RetrofitFactory.api.updateTimePerQuestionInSinglePlayer(token, timeRequest)
                    } else {
                        RetrofitFactory.api.updateTimePerQuestionInDoublePlayer(token, timeRequest)
                    }
                    pref.hideProgress()
                    // is_correct 1 means right; any other value, 0 included, counts as wrong.
                    if (response.body()!!.is_correct == 1) {
                        rightAnswer(question, answer)
                    } else {
                        wrongAnswer()
                    }
                } else {
                    pref.hideProgress()
                    // On an error code the options unlock, so the same question can be answered
                    // again.
                    setAnswersEnabled(true)
                    showError(response)
                }
            } catch (e: Exception) {
                pref.hideProgress()
                setAnswersEnabled(true)
                showMessageInternet(this@QuestionActivity, e)
            }
        }
    }

    /**
     * "correct" is the 1-based number of the answered question and "correctOption" the 0-based
     * index into optionList, so option 2 of question 3 sends 3 and 1. The points are added before
     * AnswerActivity opens.
     */
    private fun rightAnswer(question: Question, answer: Int) {
        levelPoints += question.correct_points
        val intent = Intent(this, AnswerActivity::class.java)
            .putExtra("correct", position + 1)
            .putExtra("correctOption", answer - 1)
            .putStringArrayListExtra("optionList", optionsOf(question))
            .putExtra("points", question.correct_points.toString())
            .putExtra("cat", category)
            .putExtra("catID", catID)
            .putExtra("quizId", quizId)
            .putExtra("level", level)
            .putExtra("secondChance", secondChance)
        startActivityForResult(intent, REQUEST_ANSWER)
    }

    private fun wrongAnswer() {
        trackEvent(ConstantUtils.WRONG_ANS_EVENT)
        // The analytics event above is tracked for every wrong answer, including the one that ends
        // the quiz.
        if (secondChance == "secondChance") {
            quizOver()
        } else {
            dialogIncorrect.show()
        }
    }

    /**
     * A solo quiz ends on the lose screen; in a two-player game the player's part is marked done
     * and the opponent's turn is awaited.
     */
    private fun quizOver() {
        if (pref.gametype == "Solo") {
            startActivity(Intent(this, LoseActivity::class.java).putExtra("quizId", quizId))
            finish()
            return
        }
        pref.showProgress(this)
        lifecycleScope.launch(myHandler) {
            try {
                // Status 1 is sent for quizId; only a successful reply moves on to the waiting
                // screen, and otherwise the player stays here with the error shown.
                val response = RetrofitFactory.api.quizCompleteStatus("Bearer " + pref.authToken, QuizCompleteStatusRequest(quizId, 1))
                pref.hideProgress()
                if (response.isSuccessful) {
                    startActivity(Intent(this@QuestionActivity, WaitingPlayerActivity::class.java))
                    finish()
                } else {
                    showError(response)
                }
            } catch (e: Exception) {
                pref.hideProgress()
                showMessageInternet(this@QuestionActivity, e)
            }
        }
    }

    /**
     * Its result comes back under REQUEST_LEVEL, where result 3 with a "level" extra loads that
     * level.
     */
    private fun openCongratulation(endSource: String) {
        val intent = Intent(this, CongratulationActivity::class.java)
            .putExtra("source", endSource)
            .putExtra("cat", category)
            .putExtra("level", level)
            .putExtra("quizId", quizId)
            .putExtra("points", levelPoints.toString())
        startActivityForResult(intent, REQUEST_LEVEL)
    }

    /**
     * Pills buy a second chance: the quiz goes on with the next question (the level ends when the
     * wrong answer was its last).
     */
    private suspend fun secondChanceApi() {
        val response = RetrofitFactory.api.usePills("Bearer " + pref.authToken)
        pref.hideProgress()
        when (response.code()) {
            200 -> {
                dialogIncorrect.dismiss()
                // The flag is set before moving on, so the level's end reports "secondChance";
                // position++ skips the wrongly answered question, and if that was the last one,
                // showQuestion opens CongratulationActivity.
                secondChance = "secondChance"
                position++
                showQuestion()
            }
            // 204 means no pills, and the dialog stays open for another choice.
            204 -> showToast(this, "You don't have enough pills. Buy pills to continue playing")
            else -> showError(response)
        }
    }

    suspend fun useFiftyFiftyApi() {
        val response = RetrofitFactory.api.useFiftyFifty("Bearer " + pref.authToken)
        pref.hideProgress()
        when (response.code()) {
            // half_answer names the two wrong options to hide, e.g. "2,4".
            200 -> for (option in questList[position].half_answer.split(",")) {
                // "2,4" hides optionIds[1] and optionIds[3]; INVISIBLE keeps the layout in place,
                // and the button stays disabled until showQuestion enables it for the next
                // question.
                findViewById<HardBoldTextView>(optionIds[option.trim().toInt() - 1]).visibility = View.INVISIBLE
            }
            204 -> {
                // With no fifty-fifty left (204) or another error, the button comes back.
                findViewById<RelativeLayout>(R.id.relFiftyQue).isEnabled = true
                showToast(this, "You don't have enough fifty fifty. Buy fifty fifty to continue playing")
            }
            else -> {
                findViewById<RelativeLayout>(R.id.relFiftyQue).isEnabled = true
                showError(response)
            }
        }
    }

    /**
     * The time stop gives the question 24 more hours; the window is stored with the question so an
     * ongoing quiz resumes on the same clock.
     */
    suspend fun useTimeStopApi(startTime: String, endTime: String) {
        val question = questList[position]
        val token = "Bearer " + pref.authToken
        val request = UserTakeTimeStopRequest(quizId, question.question_id, catID)
        val response = if (pref.gametype == "Solo") {
            RetrofitFactory.api.takeTimeStopForSinglePlayerQuiz(token, request)
        } else {
            RetrofitFactory.api.takeTimeStopForDoublePlayerQuiz(token, request)
        }
        when (response.code()) {
            200 -> {
                // The server's running total replaces the local count.
                timeStopTaken = response.body()!!.total_quiz_time_stop
                // startTime and endTime come from the caller and are stored as the question's
                // window, which showQuestion later reads back as end_time.
                val timeRequest = UpdateTimePerQuesRequest(quizId, question.question_id, startTime, endTime)
                if (pref.gametype == "Solo") {
                    RetrofitFactory.api.updateTimePerQuestionInSinglePlayer(token, timeRequest)
                } else {
                    RetrofitFactory.api.updateTimePerQuestionInDoublePlayer(token, timeRequest)
                }
                // The progress stays until both requests have finished.
                pref.hideProgress()
                isRunning24Hrs = true
                // The new clock is the time left plus 86,400,000 ms, so 12,000 ms left gives
                // 86,412,000 ms; the time stop button stays disabled for the rest of this
                // question.
                startTimer(currentRunningTime + 24 * 60 * 60 * 1000)
            }
            204 -> {
                pref.hideProgress()
                findViewById<RelativeLayout>(R.id.relTimeQue).isEnabled = true
                showToast(this, "You don't have enough time stop. Buy time stop to continue playing")
            }
            else -> {
                pref.hideProgress()
                findViewById<RelativeLayout>(R.id.relTimeQue).isEnabled = true
                showError(response)
            }
        }
    }

    /**
     * 401 and 403 show the blocking dialog with the server's message, and other codes show it as a
     * toast; the error body has to be JSON with a "message" field.
     */
    private fun showError(response: Response<*>) {
        val jsonObject = JSONObject(response.errorBody()?.string())
        if (response.code() == 401 || response.code() == 403) {
            showDialogBlock(this, jsonObject.getString("message"))
        } else {
            showToasts(this, jsonObject.getString("message"))
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Result 2 from AnswerActivity moves on; any other result leaves position as it is.
        if (requestCode == REQUEST_ANSWER && resultCode == 2) {
            // "correct" is the 1-based number of the next question.
            position = data!!.getIntExtra("correct", position + 2) - 1
            showQuestion()
        } else if (requestCode == REQUEST_LEVEL && resultCode == 3) {
            // Result 3 from CongratulationActivity loads the given level, or the next one when the
            // extra is missing.
            level = data!!.getIntExtra("level", level + 1)
            loadLevel()
        } else if (requestCode == REQUEST_INCORRECT) {
            // Any result from the reward screens restores the clock time (kept as it is when no
            // data comes back) and reopens the dialog.
            currentRunningTime = data?.getLongExtra("time", currentRunningTime) ?: currentRunningTime
            dialogIncorrect.show()
        }
    }

    override fun onResume() {
        super.onResume()
        // The check is isConnected == false, so a null value shows nothing.
        NetworkConnectivity(application).observe(this, QuestionActivityObserverAdapter { isConnected ->
            if (isConnected == false) {
                showToasts(this, "Please check your internet connection and try again.")
            }
        })
    }

    override fun onDestroy() {
        // The count timer was given this activity, so it is cancelled together with the screen.
        countTimer?.cancel()
        super.onDestroy()
    }

    // Back navigation is disabled during a quiz.
    override fun onBackPressed() {
    }

    companion object {
        /**
         * 30 seconds per question, in milliseconds.
         */
        const val QUESTION_TIME = 30000L
        /**
         * The request codes tell onActivityResult which screen is returning.
         */
        private const val REQUEST_ANSWER = 1
        private const val REQUEST_LEVEL = 2
        private const val REQUEST_INCORRECT = 3
    }
}
