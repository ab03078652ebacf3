/*
 * Drives a three-stage reset through one input field with the step counter. onClick validates the
 * text and launches submit, and submit sends the request that step selects. Only a successful
 * response moves on through nextStep, which bumps step and restyles the field. The e-mail entered
 * at step 0 is kept and sent again with the code and with the new password. A failed response
 * leaves step unchanged, so the same stage is tried again.
 */
package com.galsavik.crack.main.view.loginSignUpActivity

import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.util.Log
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.lifecycleScope
import com.galsavik.crack.R
import com.galsavik.crack.data.model.forgetpassowrods.ForgetModel
import com.galsavik.crack.databinding.ActivityForgetPaswordBinding
import com.galsavik.crack.main.model.ForgetDataModel
import com.galsavik.crack.main.model.LoginDatamodel
import com.galsavik.crack.main.model.ResetCodeDataModel
import com.galsavik.crack.utils.PrefHelper
import com.galsavik.crack.utils.RetrofitFactory
import com.galsavik.crack.utils.isNetworkAvailable
import com.galsavik.crack.utils.setFullScreen
import com.galsavik.crack.utils.showMessageInternet
import com.galsavik.crack.utils.showResponseError
import com.galsavik.crack.utils.showToast
import com.galsavik.crack.utils.showToasts
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.launch
import retrofit2.Response

/**
 * One field in three steps: the e-mail gets a mailed code, the code is checked, then the new
 * password is set and the screen closes.
 */
class ForgetPaswordActivity : AppCompatActivity(), View.OnClickListener {

    private lateinit var binding: ActivityForgetPaswordBinding
    lateinit var pref: PrefHelper
    lateinit var myHandler: CoroutineExceptionHandler
    /**
     * 0 is the e-mail, 1 the code and 2 the new password. It indexes the empty-field messages in
     * onClick and selects the request in submit.
     */
    private var step = 0
    private var email = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setFullScreen(this)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_forget_pasword)
        binding.lifecycleOwner = this
        pref = PrefHelper(this)
        myHandler = CoroutineExceptionHandler { _, exception ->
            pref.hideProgress()
            Log.e("CoroutineException", "Exception handled: " + exception.localizedMessage)
        }
        binding.txtSubmit.setOnClickListener(this)
        binding.imgBack.setOnClickListener(this)
        binding.btnSignUpForgot.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v) {
            binding.imgBack -> onBackPressed()
            binding.btnSignUpForgot -> startActivity(Intent(this, SignUpActivity::class.java))
            binding.txtSubmit -> {
                // A password is sent as typed; the e-mail and the code without spaces around them.
                val value = binding.edtEmailForget.text.toString().let { if (step == 2) it else it.trim() }
                // Checked trimmed even for a password, so one made only of spaces counts as empty.
                // At step 1 the toast reads "Please enter Code.".
                if (value.trim().isEmpty()) {
                    showToast(this, arrayOf("Please enter email.", "Please enter Code.", "Please enter password.")[step])
                } else if (!isNetworkAvailable(this)) {
                    showToast(this, "Please check your internet connection and try again.")
                } else {
                    // Progress is shown before launching. submit hides it once the response
                    // arrives, and the catch hides it on a thrown error.
                    pref.showProgress(this)
                    lifecycleScope.launch(myHandler) {
                        try {
                            submit(value)
                        } catch (e: Exception) {
                            pref.hideProgress()
                            showMessageInternet(this@ForgetPaswordActivity, e)
                        }
                    }
                }
            }
        }
    }

    private suspend fun submit(value: String) {
        // The else branch is step 2. It sends the stored e-mail and the new password in the log-in
        // model, with "A" and the device token awaited from deviceToken.
        val response: Response<ForgetModel> = when (step) {
            0 -> RetrofitFactory.api.submitForget(ForgetDataModel(value))
            1 -> RetrofitFactory.api.submitResetCode(ResetCodeDataModel(email, value))
            else -> RetrofitFactory.api.submitNewPassword(LoginDatamodel(email, value, "A", deviceToken()))
        }
        pref.hideProgress()
        if (!response.isSuccessful) {
            showResponseError(response)
            return
        }
        // The server's message is shown after each successful stage.
        response.body()?.let { showToasts(this, it.message) }
        when (step) {
            0 -> {
                // Saved only after the server accepted it, so steps 1 and 2 use the address that
                // got the code.
                email = value
                nextStep("Enter the code sent to your email", "Code", InputType.TYPE_CLASS_TEXT)
            }
            1 -> nextStep(
                "Enter your new password", "New password",
                InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
            )
            else -> finish()
        }
    }

    /**
     * Advances step before restyling and clears the field, so the next entry starts empty. The
     * password input type hides the characters typed at step 2.
     */
    private fun nextStep(heading: String, hint: String, inputType: Int) {
        step++
        binding.tvEmailHeading.text = heading
        binding.edtEmailForget.text?.clear()
        binding.edtEmailForget.hint = hint
        binding.edtEmailForget.inputType = inputType
    }
}
