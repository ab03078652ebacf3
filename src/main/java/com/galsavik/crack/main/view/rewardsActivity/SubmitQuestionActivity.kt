/*
 * A form for a player-written quiz question. The question and four options are read as trimmed
 * text, and the checked radio button gives the answer as 1 to 4. Validation runs in a fixed order
 * and stops at the first failure with a toast. Only a complete form with a network sends
 * submitQuestion. A successful response with a body clears the form.
 */
package com.galsavik.crack.main.view.rewardsActivity

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.RadioGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.galsavik.crack.R
import com.galsavik.crack.main.model.QuestionSubmitDataModel
import com.galsavik.crack.utils.PrefHelper
import com.galsavik.crack.utils.RetrofitFactory
import com.galsavik.crack.utils.isNetworkAvailable
import com.galsavik.crack.utils.setFullScreen
import com.galsavik.crack.utils.showMessageInternet
import com.galsavik.crack.utils.showResponseError
import com.galsavik.crack.utils.showToast
import com.galsavik.crack.utils.showToasts
import com.galsavik.crack.utils.viewUtils.HardBoldTextView
import com.galsavik.crack.utils.viewUtils.RegularEditText
import com.galsavik.crack.utils.viewUtils.RegularTextView
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.launch

/**
 * The player's own question for the quiz: the question, four options and which of them is right,
 * sent for review through submitQuestion.
 */
class SubmitQuestionActivity : AppCompatActivity(), View.OnClickListener {
    lateinit var pref: PrefHelper
    lateinit var myHandler: CoroutineExceptionHandler
    /**
     * The question comes first, then options 1 to 4. submit reads texts by these positions.
     */
    private val fields = listOf(R.id.edtQuestion, R.id.edtOption1, R.id.edtOption2, R.id.edtOption3, R.id.edtOption4)
    /**
     * Listed in option order, so a button's index plus 1 is the answer number.
     */
    private val answers = listOf(R.id.rbAnswer1, R.id.rbAnswer2, R.id.rbAnswer3, R.id.rbAnswer4)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setFullScreen(this)
        setContentView(R.layout.activity_submit_question)
        pref = PrefHelper(this)
        myHandler = CoroutineExceptionHandler { _, exception ->
            pref.hideProgress()
            Log.e("CoroutineException", "Exception handled: ${exception.localizedMessage}")
        }
        findViewById<HardBoldTextView>(R.id.txtToolbar).text = "Submit Your Own Question"
        findViewById<ImageView>(R.id.imgBackToolbar).setOnClickListener(this)
        findViewById<RegularTextView>(R.id.txtSubmitQuestion).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.imgBackToolbar -> onBackPressed()
            R.id.txtSubmitQuestion -> submit()
        }
    }

    private fun submit() {
        val texts = fields.map { findViewById<RegularEditText>(it).text.toString().trim() }
        // indexOf gives −1 when nothing is checked (checkedRadioButtonId is −1), so answer becomes
        // 0. For example, rbAnswer3 is index 2, which gives answer 3.
        val answer = answers.indexOf(findViewById<RadioGroup>(R.id.rgAnswer).checkedRadioButtonId) + 1
        // Order matters: an empty question gets its own message, so the next check fires only for
        // an empty option.
        when {
            texts[0].isEmpty() -> showToast(this, "Please enter your question.")
            texts.any { it.isEmpty() } -> showToast(this, "Please enter all four options.")
            answer == 0 -> showToast(this, "Please choose the right answer.")
            !isNetworkAvailable(this) -> showToast(this, "Please check your internet connection and try again.")
            else -> {
                pref.showProgress(this)
                lifecycleScope.launch(myHandler) {
                    try {
                        // Constructor order: question, options 1 to 4, then the answer number.
                        submitQuestionApi(QuestionSubmitDataModel(texts[0], texts[1], texts[2], texts[3], texts[4], answer))
                    } catch (e: Exception) {
                        pref.hideProgress()
                        showMessageInternet(this@SubmitQuestionActivity, e)
                    }
                }
            }
        }
    }

    /**
     * The dialog is hidden before the result is handled. An error or a null body leaves the form
     * filled, so the player can retry.
     */
    private suspend fun submitQuestionApi(question: QuestionSubmitDataModel) {
        val response = RetrofitFactory.api.submitQuestion("Bearer ${pref.authToken}", question)
        pref.hideProgress()
        if (response.isSuccessful) {
            response.body()?.let {
                showToasts(this, it.message)
                fields.forEach { id -> findViewById<RegularEditText>(id).text?.clear() }
                findViewById<RadioGroup>(R.id.rgAnswer).clearCheck()
            }
        } else {
            showResponseError(response)
        }
    }
}
