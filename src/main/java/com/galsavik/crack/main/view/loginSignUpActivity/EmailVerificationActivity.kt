/*
 * A screen where the user enters a six-character code to verify the email passed in the intent. An
 * info dialog opens at startup. The code is first checked locally and for a network connection,
 * then sent to OTPValidation inside lifecycleScope while a progress indicator from PrefHelper is
 * shown. On success the screen finishes with result code 2. On failure the server's message is
 * shown, as a blocking dialog for 401. The submit button is disabled while the request runs.
 */
package com.galsavik.crack.main.view.loginSignUpActivity

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.Window
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.lifecycleScope
import com.galsavik.crack.R
import com.galsavik.crack.databinding.ActivityEmailVerificationBinding
import com.galsavik.crack.main.model.OtpvalidateDatamodel
import com.galsavik.crack.utils.PrefHelper
import com.galsavik.crack.utils.RetrofitFactory
import com.galsavik.crack.utils.hideKeyBoard
import com.galsavik.crack.utils.isNetworkAvailable
import com.galsavik.crack.utils.setFullScreen
import com.galsavik.crack.utils.showMessageInternet
import com.galsavik.crack.utils.showToast
import com.galsavik.crack.utils.showToasts
import com.galsavik.crack.utils.viewUtils.RegularTextView
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.launch
import org.json.JSONObject

class EmailVerificationActivity : AppCompatActivity(), View.OnClickListener {

    private lateinit var binding: ActivityEmailVerificationBinding
    /**
     * This is filled from the "email" extra, and toString turns a missing extra into the text
     * "null".
     */
    lateinit var email: String
    lateinit var pref: PrefHelper
    lateinit var dialogCode: Dialog
    lateinit var txtOkCode: RegularTextView
    /**
     * This catches exceptions that escape the try block in onClick, so the progress indicator is
     * not left spinning.
     */
    lateinit var myHandler : CoroutineExceptionHandler

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setFullScreen(this)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_email_verification)
        binding.lifecycleOwner = this
        initAll()
    }

    private fun initAll() {
        pref = PrefHelper(this)
        myHandler = CoroutineExceptionHandler { _, exception ->
            pref.hideProgress()
            Log.e("CoroutineException", "Exception handled: " + exception.localizedMessage)
        }
        email=intent.getStringExtra("email").toString()
        // When the root container gains focus, the keyboard is dismissed.
        binding.constraintReset.setOnFocusChangeListener { view, hasFocus ->
            if (hasFocus) {
                hideKeyBoard(this)
            }
        }
        binding.txtSubmitCode.setOnClickListener(this)
        binding.imgBack.setOnClickListener(this)

        // This info dialog is built and shown on every launch and closes only through its OK text.
        dialogCode = Dialog(this, android.R.style.Theme_Light)
        dialogCode.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val window = dialogCode.window
        window?.setBackgroundDrawable(ColorDrawable(Color.parseColor("#99000000")))
        dialogCode.setContentView(R.layout.dialog_email_code)
        txtOkCode = dialogCode.findViewById(R.id.txtOkCode)
        dialogCode.show()
        txtOkCode.setOnClickListener {
            dialogCode.dismiss()
        }
    }

    override fun onClick(v: View?) {
        // Each branch matches the clicked view against a bound view instance rather than an id.
        when (v) {
            binding.txtSubmitCode -> {
                // The checks run on trimmed text. " 12345 " trims to five characters and hits the
                // length message, and text that is only spaces is cleared.
                if (binding.edtCode.text.toString().trim().isEmpty()) {
                    Toast.makeText(this, "Please enter Code.", Toast.LENGTH_SHORT).show()
                    binding.edtCode.text?.clear()
                } else if (binding.edtCode.text.toString().trim().length != 6) {
                    Toast.makeText(this, "Please enter 6 chars long code.", Toast.LENGTH_SHORT)
                        .show()
                } else if (!isNetworkAvailable(this)) {
                    // No request is made when offline, so the button stays enabled.
                    showToast(this, "Please check your internet connection and try again.")
                } else {
                    pref.showProgress(this)
                    lifecycleScope.launch(myHandler) {
                        try {
                            // The button is disabled before the call so repeated taps cannot start
                            // overlapping requests. The catch block and the response branches turn
                            // it back on.
                            binding.txtSubmitCode.isClickable=false
                            binding.txtSubmitCode.isFocusable=false
                            submitCode()
                        }catch (e:Exception){
                            pref.hideProgress()
                            showMessageInternet(this@EmailVerificationActivity,e)
                            binding.txtSubmitCode.isClickable=true
                            binding.txtSubmitCode.isFocusable=true
                        }
                    }
                }
            }
            binding.imgBack -> {
                super.onBackPressed()
            }
        }
    }

    /**
     * This sends the email and trimmed code, then splits on HTTP success. Errors re-enable the
     * button and read the message from the error body.
     */
    private suspend fun submitCode() {
        val response = RetrofitFactory.api.OTPValidation(
            OtpvalidateDatamodel(
                email,
                binding.edtCode.text.toString().trim()
            )
        )
        if (!response.isSuccessful) {
            binding.txtSubmitCode.isClickable=true
            binding.txtSubmitCode.isFocusable=true
            pref.hideProgress()
            try {
                // The error body must be JSON with a "message" field. If parsing fails or the
                // field is missing, control falls to the catch below.
                val obj = JSONObject(response.errorBody()?.string())
                // 403 shows nothing, 401 gets the dialog below, and any other code gets a toast.
                if (response.code() != 401 && response.code() != 403) {
                    showToasts(this, obj.getString("message"))
                }
                if (response.code() == 401) {
                    val dialog = Dialog(this, android.R.style.Theme_Light)
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                    val window = dialog.window
                    window?.setBackgroundDrawable(ColorDrawable(Color.parseColor("#99000000")))
                    dialog.setContentView(R.layout.dialog_block_admin)
                    // The dialog cannot be cancelled, so only its OK text dismisses it.
                    dialog.setCancelable(false)
                    dialog.setCanceledOnTouchOutside(false)
                    val txtMessageDialogAdminBlock =
                        dialog.findViewById<RegularTextView>(R.id.txtMessageAdminBlock)
                    val txtOkDialogAdminBlock = dialog.findViewById<RegularTextView>(R.id.txtOkAdminblock)
                    txtMessageDialogAdminBlock.text = obj.getString("message")
                    dialog.show()
                    txtOkDialogAdminBlock.setOnClickListener {
                        dialog.dismiss()
                    }
                }
            } catch (e: Exception) {
                showMessageInternet(this, e)
            }
        }
        else{
            // A successful status counts only when there is a body. The body's content is not
            // read.
            if (response.body() != null) {

                binding.txtSubmitCode.isClickable=true
                binding.txtSubmitCode.isFocusable=true
                pref.hideProgress()
                val resultIntent = Intent()
                resultIntent.putExtra("verify", "success")
                // The launching activity receives result code 2 with "verify" set to "success".
                setResult(2, resultIntent);
                finish()
            }
        }
    }
}
