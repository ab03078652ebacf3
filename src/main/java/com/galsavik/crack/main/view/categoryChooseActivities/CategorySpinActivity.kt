/*
 * Runs the spin screen from a tap to a landing. onClick picks the target slot and starts turn,
 * which reschedules itself on the main-thread handler one slot at a time. landed then either
 * leaves for the end screen or runs checkCategoryRespinApi in lifecycleScope. The spin button's
 * enabled flag is the shared guard for a spin in progress: onClick turns it off, and the
 * no-network branch, the request's catch and a returned response turn it back on. Pending steps
 * are dropped with the activity in onDestroy.
 */
package com.galsavik.crack.main.view.categoryChooseActivities

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.galsavik.crack.R
import com.galsavik.crack.data.model.categoryModels.Category
import com.galsavik.crack.data.model.categoryRespin.CheckCategoryRespinRequest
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

/**
 * The category wheel. It spins among the categories cached in pref.listCategory and lands on one:
 * the "Infection" slot ends the round (EndGameActivity), a category this quiz has already played
 * asks for another spin, and any other opens GotCategorySpinActivity. "source", "quizId" and
 * "cat" (the category just left, which the wheel does not land on again) come from the starter.
 */
class CategorySpinActivity : AppCompatActivity(), View.OnClickListener {
    lateinit var pref: PrefHelper
    /**
     * Catches a throwable that escapes the try blocks in landed; it hides the progress and logs
     * the message.
     */
    lateinit var myHandler: CoroutineExceptionHandler
    private var source = ""
    /**
     * Name of the category just played, from the "cat" extra; onClick leaves slots with this name
     * out of the landing choice.
     */
    private var previousCategory = ""
    private var quizId = 0
    private var listCategory = ArrayList<Category>()
    /**
     * Main-looper handler that times the spin steps, so each turn runs on the UI thread and can
     * set text directly.
     */
    private val handler = Handler(Looper.getMainLooper())
    private lateinit var txtSpinCategory: HardBoldTextView
    private lateinit var txtSpinWheel: RegularTextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setFullScreen(this)
        setContentView(R.layout.activity_category_spin)
        pref = PrefHelper(this)
        myHandler = CoroutineExceptionHandler { _, exception ->
            pref.hideProgress()
            Log.e("CoroutineException", "Exception handled: ${exception.localizedMessage}")
        }
        source = intent.getStringExtra("source") ?: ""
        previousCategory = intent.getStringExtra("cat") ?: ""
        quizId = intent.getIntExtra("quizId", 0)
        // The cached JSON is parsed only when some is stored. Gson needs the TypeToken to build an
        // ArrayList<Category> rather than a list of maps.
        if (pref.listCategory.isNotEmpty()) {
            listCategory = Gson().fromJson(
                pref.listCategory,
                object : TypeToken<ArrayList<Category>>() {}.type
            )
        }
        findViewById<HardBoldTextView>(R.id.txtToolbar).text = "Spin the Wheel"
        findViewById<ImageView>(R.id.imgBackToolbar).setOnClickListener(this)
        // Category.toString gives the name, so this lists the wheel's slots.
        findViewById<RegularTextView>(R.id.txtSpinSlots).text = listCategory.joinToString(" | ")
        txtSpinCategory = findViewById(R.id.txtSpinCategory)
        txtSpinWheel = findViewById(R.id.txtSpinWheel)
        txtSpinWheel.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        if (v == txtSpinWheel && listCategory.isNotEmpty()) {
            // Disabled first, so a second tap can't start another chain of turn steps over this
            // one.
            txtSpinWheel.isEnabled = false
            // Picks the landing index among slots whose name differs from previousCategory. With
            // slots A, B, C and previousCategory B, it is 0 or 2.
            val landing = listCategory.indices.filter { listCategory[it].name != previousCategory }.random()
            // Two full laps plus the landing index. With 6 slots and landing 3, last is 15, and 15
            // % 6 is 3, so the wheel stops on slot 3 after passing every slot twice.
            turn(0, 2 * listCategory.size + landing)
        }
        if (v == findViewById<ImageView>(R.id.imgBackToolbar)) {
            onBackPressed()
        }
    }

    /**
     * Moves the wheel one slot a step, each step a little slower than the one before, and stops on
     * the step [last].
     */
    private fun turn(step: Int, last: Int) {
        // The modulo wraps the step around the list, so step 7 on 6 slots shows slot 1.
        val category = listCategory[step % listCategory.size]
        txtSpinCategory.text = category.name
        if (step == last) {
            landed(category)
        } else {
            // Each delay is 8 ms longer than the last. Step 0 waits 60 ms and step 14 waits 172
            // ms, so the 15 waits of the 6-slot example add up to 1740 ms.
            handler.postDelayed({ turn(step + 1, last) }, 60L + 8L * step)
        }
    }

    /**
     * The Infection slot needs no server check and ends the round at once. Any other slot needs
     * the network for checkCategoryRespinApi; without it the wheel is freed for another try.
     */
    private fun landed(category: Category) {
        if (category.name == "Infection") {
            startActivity(
                Intent(this, EndGameActivity::class.java)
                    .putExtra("source", source)
                    .putExtra("quizId", quizId)
            )
            finish()
        } else if (!isNetworkAvailable(this)) {
            txtSpinWheel.isEnabled = true
            showToast(this, "Please check your internet connection and try again.")
        } else {
            lifecycleScope.launch(myHandler) {
                try {
                    pref.showProgress(this@CategorySpinActivity)
                    checkCategoryRespinApi(category)
                } catch (e: Exception) {
                    pref.hideProgress()
                    txtSpinWheel.isEnabled = true
                    showMessageInternet(this@CategorySpinActivity, e)
                }
            }
        }
    }

    /**
     * Asks the server whether this quiz has played [category] already: is_status 1 means it has,
     * and the player spins again; otherwise the category is shown in GotCategorySpinActivity.
     */
    private suspend fun checkCategoryRespinApi(category: Category) {
        val request = CheckCategoryRespinRequest(category.id, quizId)
        // The game type saved in prefs chooses the endpoint; any value other than "Solo" uses
        // checkCategoryRespin.
        val response = if (pref.gametype == "Solo") {
            RetrofitFactory.api.checkCategoryRespinForSolo("Bearer ${pref.authToken}", request)
        } else {
            RetrofitFactory.api.checkCategoryRespin("Bearer ${pref.authToken}", request)
        }
        // Progress is hidden and the wheel freed before branching, so every returned response
        // leaves the screen usable.
        pref.hideProgress()
        txtSpinWheel.isEnabled = true
        if (response.isSuccessful) {
            if (response.body()!!.is_status == 1) {
                showToast(this, "You have already played ${category.name} in this quiz. Spin again!")
            } else {
                // The landed category's name, id and large image URL go along with source and
                // quizId. The wheel finishes, so back does not return to it.
                startActivity(
                    Intent(this, GotCategorySpinActivity::class.java)
                        .putExtra("source", source)
                        .putExtra("quizId", quizId)
                        .putExtra("cat", category.name)
                        .putExtra("catID", category.id)
                        .putExtra("largeUrl", category.large_image_url)
                )
                finish()
            }
        } else {
            val errorObject = JSONObject(response.errorBody()?.string())
            // 401 and 403 get the blocking dialog, other failures only a toast. Both read the
            // "message" field of the JSON error body.
            if (response.code() == 401 || response.code() == 403) {
                showDialogBlock(this, errorObject.getString("message"))
            } else {
                showToasts(this, errorObject.getString("message"))
            }
        }
    }

    override fun onDestroy() {
        // Drops any pending turn step, so no landing runs and no screen starts after the activity
        // is gone.
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }
}
