/*
 * Shows the category a spin landed on, with its name, a zooming image and a sound, and then lets
 * the user respin, start the quiz, or open the pro-version sheet. Starting the quiz depends first
 * on the "source" extra and then on pref.gametype. "Congratulations" opens
 * DrugiqCongratulationActivity directly. "Solo" creates a quiz for catID, "YourTurn" joins the
 * incoming quizId, and any other value creates a two-player quiz with pref.opponentId. Each
 * network call runs in lifecycleScope under myHandler and hides the progress right after the
 * response arrives. Error bodies are read as JSON "message": 401 and 403 open a block dialog, and
 * other codes show a toast.
 */
package com.galsavik.crack.main.view.categoryChooseActivities

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.media.MediaPlayer
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.Window
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.galsavik.crack.R
import com.galsavik.crack.main.listener.BuyClick
import com.galsavik.crack.main.model.createQuiz.CreateQuizOppponentDataModel
import com.galsavik.crack.main.model.createQuiz.CreateQuizTwoPlayerDataModel
import com.galsavik.crack.main.model.createQuiz.CreateQuizeDataModel
import com.galsavik.crack.main.view.DrugiqCongratulationActivity
import com.galsavik.crack.main.view.fragment.BuyProVersionFragment
import com.galsavik.crack.main.view.mainActivities.DashboardActivity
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
import com.galsavik.crack.utils.viewUtils.RegularTextView
import com.squareup.picasso.Picasso
import kotlinx.android.synthetic.main.activity_got_category_spin.*
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Implements BuyClick so the pro-version sheet can call back into onBuyClick once it closes.
 */
class GotCategorySpinActivity : AppCompatActivity(), View.OnClickListener, BuyClick {
    /**
     * Comes from the "cat" extra. It is shown in the heading and passed on to the next screens.
     */
    lateinit var category: String
    /**
     * Comes from the "catID" extra, or 0 when that extra is missing. It goes into the body of
     * every create-quiz request.
     */
    var catID: Int = 0
    /**
     * Only the value "Congratulations" changes the start path. The value is also passed on when
     * respinning.
     */
    private var source: String = ""
    /**
     * Sent to createopponentQuioz in YourTurn mode. Otherwise it is passed on unchanged.
     */
    private var quizId: Int = 0
    lateinit var pref: PrefHelper
    /**
     * Backstop for exceptions that escape the try blocks inside the launched coroutines. It hides
     * the progress and logs the message, so the screen never stays behind a spinner.
     */
    lateinit var myHandler: CoroutineExceptionHandler
    private var networkConnectivity: NetworkConnectivity? = null
    lateinit var animation: Animation
    /**
     * Nullable so it can be released and then cleared. Later ?.release() calls then do nothing.
     */
    private var mediaPlayer: MediaPlayer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setFullScreen(this@GotCategorySpinActivity)
        setContentView(R.layout.activity_got_category_spin)
        pref = PrefHelper(this)
        // Must exist before listner() registers clicks, because every launch uses it.
        myHandler = CoroutineExceptionHandler { _, exception ->
            pref.hideProgress()
            Log.e("CoroutineException", "Exception handled: ${exception.localizedMessage}")
        }
        source = intent.getStringExtra("source") ?: ""
        quizId = intent.getIntExtra("quizId", 0)
        // toString() on a missing extra gives the text "null" instead of throwing.
        category = intent.getStringExtra("cat").toString()
        catID = intent.getIntExtra("catID", 0)
        txtGot.text = "You Landed on $category!"
        var largeUrl = intent.getStringExtra("largeUrl")
        // The image is only loaded for a non-empty URL. Otherwise the layout's own image stays.
        if (largeUrl!!.length > 0) {
            // The stored value is turned into a full address by S3Utils.generateS3ShareUrl. The
            // placeholder shows until Picasso finishes loading.
            Picasso.get().load(S3Utils.generateS3ShareUrl(this,largeUrl))
                    .placeholder(R.drawable.placeholder).into(imgGotNeuro)
        }
        animation = AnimationUtils.loadAnimation(applicationContext, R.anim.zoom)
        imgGotNeuro.startAnimation(animation)

        // The landed_on sound plays once, as soon as the screen opens.
        mediaPlayer = MediaPlayer.create(this, R.raw.landed_on)
        mediaPlayer!!.start()
        listner()

    }

    private fun listner() {
        linearUseSpin.setOnClickListener(this)
        txtstartGme.setOnClickListener(this)
        ivFabGotCatSpin.setOnClickListener(this)
    }

    /**
     * Matches the clicked view by identity against the three views registered in listner().
     */
    override fun onClick(v: View?) {
        when (v) {
            linearUseSpin -> {
                callUseRespin()
            }
            txtstartGme -> {
                // The sound is released before the network check, so even an offline tap silences
                // it.
                mediaPlayer?.release()
                mediaPlayer = null

                if (!isNetworkAvailable(this@GotCategorySpinActivity)) {
                    showToast(
                        this@GotCategorySpinActivity,
                        "Please check your internet connection and try again."
                    )
                } else {
                    // This path makes no request and passes the incoming quizId and source
                    // straight on.
                    if (source.equals("Congratulations"))
                        startActivity(
                            Intent(this, DrugiqCongratulationActivity::class.java)
                                .putExtra("cat", category).putExtra("catID", catID)
                                .putExtra("quizId", quizId).putExtra("source", source)
                        )
                    else if (pref.gametype.equals("Solo")) {
                        // Solo mode asks the server for a new quiz id through getQuizId.
                        lifecycleScope.launch(myHandler) {
                            try {
                                pref.showProgress(this@GotCategorySpinActivity)
                                getQuizId("Solo")

                            } catch (e: Exception) {

                                pref.hideProgress()
                                showMessageInternet(
                                    this@GotCategorySpinActivity,
                                    e
                                )
                            }
                        }
                    } else if (pref.gametype.equals("YourTurn")) {
                        // YourTurn mode joins the quiz named by the incoming quizId instead of
                        // creating a new id.
                        lifecycleScope.launch(myHandler) {
                            try {
                                pref.showProgress(this@GotCategorySpinActivity)
                                createOpponentQuiz(quizId)
                            } catch (e: Exception) {
                                pref.hideProgress()
                                showMessageInternet(this@GotCategorySpinActivity, e)
                            }
                        }
                    } else {
                        // Every other game type value creates a two-player quiz.
                        lifecycleScope.launch(myHandler) {
                            try {
                                pref.showProgress(this@GotCategorySpinActivity)
                                getQuizIdbattle()
                            } catch (e: Exception) {
                                pref.hideProgress()
                                showMessageInternet(this@GotCategorySpinActivity, e)
                            }
                        }
                    }




                }
            }

            ivFabGotCatSpin -> {
                // Passes this activity, as the BuyClick listener, to the sheet.
                val fragment =
                    BuyProVersionFragment.newInstance(this)
                fragment.show(supportFragmentManager, fragment.tag)
            }

        }
    }


    private fun callUseRespin() {
        when {
            !isNetworkAvailable(this@GotCategorySpinActivity) -> {
                showToast(
                    this@GotCategorySpinActivity,
                    "Please check your internet connection and try again."
                )
            }
            else -> {
                // Here the progress is shown before the launch, while the start-quiz branches show
                // it inside the coroutine. Either way the catch or the API method hides it.
                pref.showProgress(this@GotCategorySpinActivity)
                lifecycleScope.launch(myHandler) {
                    try {
                        useRespinApi()
                    } catch (e: Exception) {
                        pref.hideProgress()
                        showMessageInternet(
                            this@GotCategorySpinActivity,
                            e
                        )
                    }
                }
            }
        }

    }

    private suspend fun useRespinApi() {
        // Code 200 opens CategorySpinActivity to spin again with the same source, category and
        // quizId. Code 204 means no respins are left. Any other success code does nothing.
        val response = RetrofitFactory.api.useRespin("Bearer " + pref.authToken)
        // The progress is hidden before branching, so every response path leaves it hidden. A
        // thrown call is handled by the catch in callUseRespin.
        pref.hideProgress()
        if (response.isSuccessful) {
            when (response.code()) {
                200 -> {
                    var intent = Intent(
                        this@GotCategorySpinActivity,
                        CategorySpinActivity::class.java
                    )
                    intent.putExtra("source", source)
                    intent.putExtra("cat", category)
                    intent.putExtra("quizId", quizId)
                    startActivity(intent)
                }
                204 -> {
                    showToast(
                        this@GotCategorySpinActivity,
                        "You don't have enough Respin. Buy Respin to continue playing"
                    )
                }

            }
        } else {
            try {
                // If the error body is missing or not JSON with a "message" key, this throws, and
                // the catch falls back to showMessageInternet.
                val jObjError = JSONObject(response.errorBody()?.string())
                // 401 and 403 get the blocking dialog. All other failures get only a toast.
                if (response.code() == 401 || response.code() == 403) {
                    showDialogBlock(
                        this@GotCategorySpinActivity,
                        jObjError.getString("message")
                    )
                } else
                    showToasts(this@GotCategorySpinActivity, jObjError.getString("message"))

            } catch (e: Exception) {
                showMessageInternet(this@GotCategorySpinActivity, e)
            }
        }
    }

    /**
     * Creates a two-player quiz from catID and pref.opponentId. The quiz_id returned by the server
     * is passed on to DrugiqCongratulationActivity.
     */
    private suspend fun getQuizIdbattle() {
        val response = RetrofitFactory.api.createTwoPlayerQuiozId(
            "Bearer " + pref.authToken,
            CreateQuizTwoPlayerDataModel(catID, pref.opponentId)
        )
        pref.hideProgress()
        if (response.isSuccessful) {
            startActivity(
                Intent(
                    this@GotCategorySpinActivity,
                    DrugiqCongratulationActivity::class.java
                )
                    .putExtra("cat", category).putExtra("catID", catID)
                    .putExtra("quizId", response.body()!!.quiz_id)
            )
        } else {
            try {
                val jObjError = JSONObject(response.errorBody()?.string())
                if (response.code() == 401 || response.code() == 403) {
                    showDialogBlock(
                        this@GotCategorySpinActivity,
                        jObjError.getString("message")
                    )
                } else
                    showToasts(this@GotCategorySpinActivity, jObjError.getString("message"))

            } catch (e: Exception) {
                showMessageInternet(this@GotCategorySpinActivity, e)
            }
        }
    }

    /**
     * Creates a quiz for catID alone. The quiz id passed on is read with a safe call on the
     * response body.
     */
    private suspend fun getQuizId(type: String) {
        val response = RetrofitFactory.api.createQuiozId(
            "Bearer " + pref.authToken,
            CreateQuizeDataModel(catID)
        )
        pref.hideProgress()
        if (response.isSuccessful) {
            startActivity(
                Intent(
                    this@GotCategorySpinActivity,
                    DrugiqCongratulationActivity::class.java
                )
                    .putExtra("cat", category).putExtra("catID", catID)
                    .putExtra("quizId", (response.body()?.quiz_id))
            )
        } else {
            try {
                val jObjError = JSONObject(response.errorBody()?.string())
                if (response.code() == 401 || response.code() == 403) {
                    showDialogBlock(
                        this@GotCategorySpinActivity,
                        jObjError.getString("message")
                    )
                } else
                    showToasts(this@GotCategorySpinActivity, jObjError.getString("message"))

            } catch (e: Exception) {
                showMessageInternet(this@GotCategorySpinActivity, e)
            }
        }
    }

    /**
     * Sends the existing quizId with catID. On success the same quizId is passed on, because
     * nothing is read from the response body.
     */
    private suspend fun createOpponentQuiz(quizId: Int) {
        val response = RetrofitFactory.api.createopponentQuioz(
            "Bearer " + pref.authToken,
            CreateQuizOppponentDataModel(quizId, catID)
        )
        pref.hideProgress()
        if (response.isSuccessful) {
            startActivity(
                Intent(this@GotCategorySpinActivity, DrugiqCongratulationActivity::class.java)
                    .putExtra("cat", category).putExtra("catID", catID)
                    .putExtra("quizId", quizId)
            )
        } else {
            try {
                val jObjError = JSONObject(response.errorBody()?.string())
                if (response.code() == 401 || response.code() == 403) {
                    showDialogBlock(
                        this@GotCategorySpinActivity,
                        jObjError.getString("message")
                    )
                } else if (response.code() == 410) {
                    showTimeExpireDialogBlock(jObjError.getString("message"))
                } else
                    showToasts(this@GotCategorySpinActivity, jObjError.getString("message"))

            } catch (e: Exception) {
                showMessageInternet(this@GotCategorySpinActivity, e)
            }
        }
    }


    /**
     * Full-screen modal shown when the YourTurn request answers 410. The user can only leave
     * through its OK button.
     */
    private fun showTimeExpireDialogBlock(msg: String) {
        val dialog = Dialog(this@GotCategorySpinActivity, android.R.style.Theme_Light)

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val window = dialog.window
        if (window != null)
            // The window tint is applied only when the dialog has a window.
            window.setBackgroundDrawable(ColorDrawable(Color.parseColor("#99000000")))

        dialog.setContentView(R.layout.dialog_block_admin)
        // With cancel and outside-touch dismissal both turned off, back presses and taps outside
        // cannot close the dialog.
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        val txtMessage = dialog.findViewById<RegularTextView>(R.id.txtMessageAdminBlock)
        val txtOk = dialog.findViewById<RegularTextView>(R.id.txtOkAdminblock)
        txtMessage.text = msg
        dialog.show()

        txtOk.setOnClickListener {
            // Opens the dashboard, and finishAffinity then closes this activity and the ones below
            // it in the task.
            startActivity(Intent(this@GotCategorySpinActivity, DashboardActivity::class.java))
            finishAffinity()
        }
    }


    /**
     * Uses the same rule as onResume: the pro button shows only while isSubscribed is 0.
     */
    override fun onBuyClick() {
        if (pref.isSubscribed == 0)
            ivFabGotCatSpin.visibility = View.VISIBLE
        else
            ivFabGotCatSpin.visibility = View.GONE
    }

    /**
     * Checked on every resume, so the button hides once a subscription is recorded.
     */
    override fun onResume() {
        super.onResume()
        if (pref.isSubscribed == 0)
            ivFabGotCatSpin.visibility = View.VISIBLE
        else
            ivFabGotCatSpin.visibility = View.GONE
    }

    /**
     * Releasing the player here means the sound does not play again after the screen comes back,
     * because onResume never recreates it.
     */
    override fun onPause() {
        mediaPlayer?.release()
        mediaPlayer = null
        super.onPause()
    }

    /**
     * Releases again in case onPause did not. The earlier null assignment makes this call do
     * nothing.
     */
    override fun onDestroy() {
        mediaPlayer?.release()
        mediaPlayer = null
        super.onDestroy()
    }

    /**
     * This override leaves out super, so the back button does nothing on this screen.
     */
    override fun onBackPressed() {
    }
}
