/*
 * Shows the user's level, derived from a percentage the server returns, and then lets them
 * continue the game or share a screenshot of the screen. onCreate reads the quiz state from the
 * launching Intent and clears two notifications. When online, it starts callIqMapApi, which first
 * calls updateNotificationApi and then IqMap to fill in the level image, name and heading. IqMap
 * stores the level text in pref.iqPercent and the share label in drugIq, and onClick later reads
 * drugIq and the quiz fields to build the next Intent. A progress indicator is shown before each
 * network or screenshot step and is hidden by that step, its catch block, or myHandler.
 */
package com.galsavik.crack.main.view

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Point
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.galsavik.crack.R
import com.galsavik.crack.data.model.notification.UpdateQuizNotificationRequest
import com.galsavik.crack.main.view.QuestionAnswerActivity.QuestionActivity
import com.galsavik.crack.main.view.WinLosseactivity.GameResultActivity
import com.galsavik.crack.utils.ConstantUtils
import com.galsavik.crack.utils.RetrofitFactory
import com.galsavik.crack.utils.PrefHelper
import com.galsavik.crack.utils.getImageUri
import com.galsavik.crack.utils.isNetworkAvailable
import com.galsavik.crack.utils.setFullScreen
import com.galsavik.crack.utils.showDialogBlock
import com.galsavik.crack.utils.showMessageInternet
import com.galsavik.crack.utils.showToast
import com.galsavik.crack.utils.showToasts
import com.galsavik.crack.utils.takeScreenshotOfView
import com.galsavik.crack.utils.viewUtils.HardBoldTextView
import com.galsavik.crack.utils.viewUtils.RegularTextView
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Both clickable texts use this activity as their listener, and onClick tells them apart by
 * comparing the view against a fresh id lookup.
 */
class DrugiqCongratulationActivity : AppCompatActivity(), View.OnClickListener {
    /**
     * This quiz state is read in onCreate and handed on unchanged to QuestionActivity when
     * Continue is pressed; only source is ever rewritten here.
     */
    private var category = ""
    private var catID = 0
    private var quizId = 0
    private var totalQuizTimeStopTaken = 0
    private var source = ""
    /**
     * The server percentage is kept as text and parsed with toFloat() in every range check, so a
     * non-numeric value throws on the first check.
     */
    private var iqMapPercentage = ""
    /**
     * The level defaults to 1 both here and when the currentLevel extra is missing.
     */
    private var level = 1
    private var OngoingQuestion = ""
    lateinit var pref: PrefHelper
    lateinit var myHandler: CoroutineExceptionHandler
    /**
     * This is an uppercase label with a leading space, written by IqMap and inserted into the
     * share message; it stays empty until IqMap matches a range.
     */
    private var drugIq = ""
    private lateinit var notificationManager: NotificationManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setFullScreen(this)
        setContentView(R.layout.activity_drugiq_congratulation)
        pref = PrefHelper(this)
        // This catches whatever escapes the try/catch blocks in the launched coroutines, so the
        // progress indicator is still hidden and the error is only logged.
        myHandler = object : AbstractCoroutineContextElement(CoroutineExceptionHandler.Key),
            CoroutineExceptionHandler {
            override fun handleException(context: CoroutineContext, exception: Throwable) {
                pref.hideProgress()
                Log.e(
                    "CoroutineException",
                    "Exception handled: ${exception.localizedMessage}"
                )
            }
        }
        notificationManager =
            this.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Both notifications with these ids are cancelled as soon as the screen opens, whether or
        // not the network calls later succeed.
        notificationManager.cancel(ConstantUtils.NOTIFICATION_ID_L)
        notificationManager.cancel(ConstantUtils.NOTIFICATION_ID_CQ)
        (findViewById(R.id.txtContinue) as RegularTextView).setOnClickListener(this)
        (findViewById(R.id.txtShare) as RegularTextView).setOnClickListener(this)
        // A string template of a missing extra yields the text "null" rather than an empty string,
        // so category, source and OngoingQuestion are never null.
        category = "${intent.getStringExtra("cat")}"
        catID = intent.getIntExtra("catID", 0)
        quizId = intent.getIntExtra("quizId", 0)
        Log.i("quizid", quizId.toString())
        source = "${intent.getStringExtra("source")}"
        level = intent.getIntExtra("currentLevel", 1)
        totalQuizTimeStopTaken = intent.getIntExtra("totalQuizTimeStop", 0)
        OngoingQuestion = "${intent.getStringExtra("OngoingQuestion")}"
        // A launch from a notification stores the opponent and game type in preferences and clears
        // source, so Continue takes the QuestionActivity path with an empty source.
        if (source == "notiSource") {
            pref.opponentId = intent.getIntExtra("opponentId", 0)
            pref.gametype = "${intent.getStringExtra("gametype")}"
            source = ""
        }
        // Without a connection the level is never fetched, so the level views are not filled in
        // and drugIq stays empty.
        if (isNetworkAvailable(this)) {
            callIqMapApi()
        } else {
            showToast( "Please check your internet connection and try again.")
        }
    }

    private fun callIqMapApi() {
        pref.showProgress(this)
        // The two calls run in sequence in one coroutine. If updateNotificationApi throws, for
        // example on a null error body or JSON without a message field, IqMap does not run and the
        // catch shows the error instead.
        lifecycleScope.launch(myHandler) {
            try {
                updateNotificationApi()
                IqMap()
            } catch (e: Exception) {
                pref.hideProgress()
                this@DrugiqCongratulationActivity.showMessageInternet( e)

            }
        }
    }

    /**
     * Only an exact 200 counts as success here, so any other code reads a message field from the
     * error body. This method never hides the progress indicator and leaves that to IqMap or the
     * catch in callIqMapApi.
     */
    private suspend fun updateNotificationApi() {

        val response = RetrofitFactory.api.updateQuizNotification(
            "Bearer ${pref.authToken}",
            UpdateQuizNotificationRequest(quiz_id = quizId)
        )
        if (response.code() != 200) {
            val jObjError = JSONObject((response.errorBody()!!.string()))
            // A 401 or 403 shows the blocking dialog and any other failure shows a toast; in both
            // cases the method returns normally and IqMap still runs.
            if (response.code() == 401 || response.code() == 403) {
                this@DrugiqCongratulationActivity.showDialogBlock( jObjError.getString("message"))
            } else {
                showToasts( jObjError.getString("message"))

            }
        }
    }

    private suspend fun IqMap() {
        val response = RetrofitFactory.api.getIqMap(
            "Bearer ${pref.authToken}"
        )
        if (response.isSuccessful) {
            response.body()?.let {
                pref.hideProgress()
                // If the field is null, toString() gives "null", which toFloat() rejects.
                iqMapPercentage = response.body()?.iqMapPercentage.toString()
                // This first pass only computes drugLevel, so the heading check can compare it
                // with the previously stored level before the second pass overwrites
                // pref.iqPercent. A value below 0 or above 100 matches no branch and leaves
                // drugLevel empty.
                var drugLevel=""
                when {
                    // The percentage maps to a level. Each band runs up to the start of the next,
                    // so a value between the listed bounds, such as 50.5, takes the lower level.
                    // For example, 42.0 falls in 33.5..<51.0, which gives Student III, and 65.0
                    // falls in 60.6..<71.0, which gives Professional II. If the text is not a
                    // number, toFloat() throws NumberFormatException, and the catch in
                    // callIqMapApi reports it.
                    iqMapPercentage.toFloat() in 0.0f..<51.0f -> {
                        when {
                            iqMapPercentage.toFloat() in 0.0f..<16.8f -> {
                                drugLevel = "Student I"
                            }
                            iqMapPercentage.toFloat() in 16.8f..<33.5f -> {
                                drugLevel = "Student II"
                            }
                            iqMapPercentage.toFloat() in 33.5f..<51.0f -> {
                                drugLevel = "Student III"
                            }
                        }
                    }
                    iqMapPercentage.toFloat() in 51.0f..<71.0f -> {
                        when {
                            iqMapPercentage.toFloat() in 51.0f..<60.6f -> {
                                drugLevel = "Professional I"
                            }
                            iqMapPercentage.toFloat() in 60.6f..<71.0f -> {
                                drugLevel = "Professional II"
                            }
                        }
                    }
                    iqMapPercentage.toFloat() in 71.0f..<91.0f -> {
                        drugLevel = "Expert"
                    }
                    // The top band is closed, so exactly 100.0 gives Guru.
                    iqMapPercentage.toFloat() in 91.0f..100.0f -> {
                        drugLevel = "Guru"
                    }
                }
                // The increased heading appears when the stored level differs from the new one and
                // is not "0". For example, stored "Student II" and a new 42.0, which gives
                // "Student III", show the heading. It also appears for a lower level, since only
                // inequality is checked.
                if (pref.iqPercent!=drugLevel && pref.iqPercent!="0"){
                    (findViewById(R.id.txtHeader) as HardBoldTextView).visibility= View.VISIBLE
                    (findViewById(R.id.txtIncreasedDrug) as RegularTextView).text="You Have Increased Your\nDrug IQ!"

                }else{
                    (findViewById(R.id.txtHeader) as HardBoldTextView).visibility= View.GONE
                    (findViewById(R.id.txtIncreasedDrug) as RegularTextView).text="Your Current Drug IQ!"

                }

                when {
                    // This second pass repeats the same bands to set the image, the displayed
                    // name, drugIq and the stored level.
                    iqMapPercentage.toFloat() in 0.0f..<51.0f -> {
                        (findViewById(R.id.imgDrugIq) as ImageView).setImageResource(R.drawable.student)
                        when {
                            iqMapPercentage.toFloat() in 0.0f..<16.8f -> {
                                (findViewById(R.id.txtDrugidName) as HardBoldTextView).text =
                                    "Student I"
                                drugIq=" STUDENT I"
                                // pref.iqPercent uses the same text as drugLevel, so on the next
                                // visit the heading check finds them equal when the level has not
                                // changed.
                                pref.iqPercent="Student I"
                            }
                            iqMapPercentage.toFloat() in 16.8f..<33.5f -> {
                                (findViewById(R.id.txtDrugidName) as HardBoldTextView).text =
                                    "Student II"
                                drugIq=" STUDENT II"
                                pref.iqPercent="Student II"
                            }
                            iqMapPercentage.toFloat() in 33.5f..<51.0f -> {
                                (findViewById(R.id.txtDrugidName) as HardBoldTextView).text =
                                    "Student III"
                                drugIq=" STUDENT III"
                                pref.iqPercent="Student III"
                            }
                        }
                    }
                    iqMapPercentage.toFloat() in 51.0f..<71.0f -> {
                        (findViewById(R.id.imgDrugIq) as ImageView).setImageResource(R.drawable.professional_level)
                        when {
                            iqMapPercentage.toFloat() in 51.0f..<60.6f -> {
                                (findViewById(R.id.txtDrugidName) as HardBoldTextView).text =
                                    "Professional I"
                                drugIq=" PROFESSIONAL I"
                                pref.iqPercent="Professional I"
                            }
                            iqMapPercentage.toFloat() in 60.6f..<71.0f -> {
                                (findViewById(R.id.txtDrugidName) as HardBoldTextView).text =
                                    "Professional II"
                                drugIq=" PROFESSIONAL II"
                                pref.iqPercent="Professional II"
                            }
                        }
                    }
                    iqMapPercentage.toFloat() in 71.0f..<91.0f -> {
                        (findViewById(R.id.imgDrugIq) as ImageView).setImageResource(R.drawable.expert_level)
                        (findViewById(R.id.txtDrugidName) as HardBoldTextView).text =
                            "Expert"
                        drugIq=" EXPERT"
                        pref.iqPercent="Expert"
                    }
                    iqMapPercentage.toFloat() in 91.0f..100.0f -> {
                        (findViewById(R.id.imgDrugIq) as ImageView).setImageResource(R.drawable.guru_level)
                        (findViewById(R.id.txtDrugidName) as HardBoldTextView).text = "Guru"
                        drugIq=" GURU"
                        pref.iqPercent="Guru"
                    }
                }
            }
        } else {
            // Any non-2xx code lands here; the progress indicator is hidden first, and then the
            // error body's message field is shown as a dialog or toast.
            pref.hideProgress()
            val jObjError = JSONObject((response.errorBody()!!.string()))
            if (response.code() == 401 || response.code() == 403) {
                this@DrugiqCongratulationActivity.showDialogBlock(jObjError.getString("message"))
            } else {
                showToasts( jObjError.getString("message"))

            }

        }
    }


    /**
     * Clicks on any view other than the two texts do nothing.
     */
    override fun onClick(v: View?) {

        if (v == (findViewById(R.id.txtContinue) as RegularTextView)) {
            if (isNetworkAvailable(this)) {
                // With source LoseActi, only quizId goes to GameResultActivity. Any other source,
                // including the empty one left by notiSource, reopens QuestionActivity with all
                // the quiz state from onCreate. This activity is not finished in either case.
                if (source == "LoseActi") {
                    startActivity(
                        Intent(this, GameResultActivity::class.java).putExtra(
                            "quizId",
                            quizId
                        )
                    )
                } else {
                    val intent = Intent(this, QuestionActivity::class.java)
                    intent.putExtra("source", source)
                    intent.putExtra("cat", category)
                    intent.putExtra("catID", catID)
                    intent.putExtra("quizId", quizId)
                    intent.putExtra("currentLevel", level)
                    intent.putExtra("totalQuizTimeStop", totalQuizTimeStopTaken)
                    intent.putExtra("OngoingQuestion", OngoingQuestion)
                    startActivity(intent)
                }
            } else {
                showToast( "Please check your internet connection and try again.")
            }
        } else if (v == (findViewById(R.id.txtShare) as RegularTextView)) {
            if (isNetworkAvailable(this)) {
                pref.showProgress(this)
                // lifecycleScope dispatches to the main thread, so the decor view is drawn into
                // the bitmap on the thread that owns the views.
                lifecycleScope.launch(myHandler) {
                    try {
                        // The full display size is used as the bitmap size for the window capture.
                        val display = windowManager.defaultDisplay
                        val size = Point()
                        display.getSize(size)
                        val width: Int = size.x
                        val height: Int = size.y
                        val bitmap: Bitmap =
                            takeScreenshotOfView(window.decorView, height, width)
                        val uriToImage = this@DrugiqCongratulationActivity.getImageUri(bitmap)
                        pref.hideProgress()
                        val intent = Intent(this@DrugiqCongratulationActivity, ShareActivity::class.java)

                        // The wording depends only on source, not on whether the increased heading
                        // was shown. If Share is tapped before IqMap finishes, drugIq is still
                        // empty in the message.
                        if (source=="LoseActi"){

                            intent.putExtra("shareContent","Hey, My Increased Drug IQ is $drugIq.Download Today and Discover your Drug IQ!")

                        }else{
                            intent.putExtra("shareContent","Hey, My Current Drug IQ is $drugIq.Download Today and Discover your Drug IQ!")
                        }
                        intent.putExtra(
                            "event",
                            "throughIncreasedCurrentDrugIq"
                        )
                        intent.putExtra(
                            "source", "screenshot"
                        )
                        intent.putExtra("earning", 500)
                        // The image Uri is passed as its string form, not as a Uri object.
                        intent.putExtra("uri", uriToImage.toString())
                        this@DrugiqCongratulationActivity.startActivity(intent)

                    } catch (e: Exception) {
                        // Any failure while capturing, saving or starting the share screen hides
                        // the progress indicator and reports the error through
                        // showMessageInternet.
                        pref.hideProgress()
                        this@DrugiqCongratulationActivity.showMessageInternet( e)

                    }

                }

            } else {
                showToast("Please check your internet connection and try again.")
            }
        }
    }

    // Back navigation is disabled on this screen.
    override fun onBackPressed() {

    }
}
