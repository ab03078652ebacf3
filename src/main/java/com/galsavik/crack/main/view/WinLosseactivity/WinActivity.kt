/*
 * Shows the win screen after a quiz and sends the player on to the result screen. onCreate reads
 * the quiz id, points and source from the launching intent, and reads the opponent's details only
 * for one source. It then loads the player's stored profile picture. Tapping continue forwards
 * those values to GameResultActivity, but only while the network is available. Two private
 * coroutine helpers post the quiz's completion status and the earned points with the stored bearer
 * token, show a progress indicator, and report the server message as a toast or, on 401/403, as a
 * blocking dialog.
 */
package com.galsavik.crack.main.view.WinLosseactivity

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.bumptech.glide.Glide
import com.galsavik.crack.R
import com.galsavik.crack.data.model.QuizCompleteStatusRequest
import com.galsavik.crack.main.model.UpdateUserEarnPointDataModel
import com.galsavik.crack.utils.PrefHelper
import com.galsavik.crack.utils.RetrofitFactory
import com.galsavik.crack.utils.isNetworkAvailable
import com.galsavik.crack.utils.setFullScreen
import com.galsavik.crack.utils.showDialogBlock
import com.galsavik.crack.utils.showMessageInternet
import com.galsavik.crack.utils.showToasts
import kotlinx.android.synthetic.main.activity_win.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject

class WinActivity : AppCompatActivity(), View.OnClickListener {

    lateinit var pref: PrefHelper
    private var quizId = 0
    lateinit var points: String
    private var source: String = ""
    private var opponentName: String = ""
    private var profilePic: String = ""
    /**
     * Stays 0, like the three strings above staying empty, unless source is "notiSource"; these
     * defaults are what continue forwards otherwise.
     */
    private var opponentId = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setFullScreen(this)
        setContentView(R.layout.activity_win)
        quizId = intent.getIntExtra("quizId", 0)
        // A missing extra becomes the text "null" here, not a Kotlin null, through the template.
        points = "${intent.getStringExtra("points")}"
        // A missing source extra turns into the text "null" through toString, so the check below
        // fails and the opponent fields keep their defaults.
        source = intent.getStringExtra("source").toString()

        txtContinue.setOnClickListener(this)
        pref = PrefHelper(this)

        if (source == "notiSource") {

            opponentId = intent.getIntExtra("opponentId", 0)
            opponentName = intent.getStringExtra("opponentName").toString()
            profilePic = intent.getStringExtra("profilePic").toString()

        }


        // Stored pictures can hold the literal text "null" as well as being null or empty; all
        // three cases leave the layout's own image in place.
        if (!pref.profilePic.isNullOrEmpty() && pref.profilePic != "null")

            Glide.with(this).load(pref.profilePic).placeholder(R.drawable.placeholder_profile_img_lg)
                .into(imgPlayerWin)

    }


    private fun quizCompleteStatusApi() {
        CoroutineScope(Dispatchers.Main).launch {
            try {
                pref.showProgress(this@WinActivity)
                val request =
                    QuizCompleteStatusRequest(quizId, 1)

                val response = RetrofitFactory.api.soloQuizCompleteStatus(
                    "Bearer " + pref.authToken,
                    request
                )

                pref.hideProgress()
                if (response.isSuccessful) {
                    val emailSupportModel = response.body()
                    showToasts(this@WinActivity, emailSupportModel?.message.toString())
                } else {
                    // The error body is parsed as JSON and its "message" key is read; if that
                    // parse or lookup throws, the catch shows the internet message instead.
                    val jObjError = JSONObject(response.errorBody()?.string())
                    // 401 and 403 get the blocking dialog, and every other failure code gets a
                    // toast.
                    if (response.code() == 401 || response.code() == 403) {
                        showDialogBlock(this@WinActivity, jObjError.getString("message"))
                    } else {
                        showToasts(this@WinActivity, jObjError.getString("message"))
                    }
                }
            } catch (e: Exception) {
                showMessageInternet(this@WinActivity, e)
            }
        }


    }

    private fun hitupdateEarnPontApi() {
        pref.showProgress(this)
        CoroutineScope(Dispatchers.Main).launch {
            val request =
                UpdateUserEarnPointDataModel(quizId, points)
            val response = RetrofitFactory.api.updateUserEarnPoints(
                "Bearer " + pref.authToken,
                request
            )
            pref.hideProgress()
            if (response.isSuccessful) {
                val updateUserEarnPonintModel = response.body()
                showToasts(this@WinActivity, updateUserEarnPonintModel?.message.toString())

            } else {
                // Here only the error-body parsing is inside try, so a JSON or missing-key failure
                // is reported through showMessageInternet.
                try {
                    val jObjError = JSONObject(response.errorBody()?.string())
                    if (response.code() == 401 || response.code() == 403) {
                        showDialogBlock(this@WinActivity, jObjError.getString("message"))
                    } else {
                        showToasts(this@WinActivity, jObjError.getString("message"))
                    }
                } catch (e: Exception) {
                    showMessageInternet(this@WinActivity, e)
                }
            }
        }
    }

    override fun onClick(v: View) {
        if (v == txtContinue) {
            // Navigation is refused offline with a toast, so GameResultActivity only starts while
            // a connection is reported.
            if (!isNetworkAvailable(this)) {
                showToasts(
                    this, "Please check your internet connection and try again."
                )
            } else {
                // Points are not forwarded; the opponent extras carry 0 or empty strings unless
                // the screen came from "notiSource".
                val intent = Intent(this, GameResultActivity::class.java)
                intent.putExtra("opponentId", opponentId)
                intent.putExtra("quizId", quizId)
                intent.putExtra("source", source)
                intent.putExtra("opponentName", opponentName)
                intent.putExtra("profilePic", profilePic)
                startActivity(intent)
            }

        }
    }

    /**
     * The empty body does not call super, so pressing back neither finishes this screen nor
     * navigates.
     */
    override fun onBackPressed() {

    }
}
