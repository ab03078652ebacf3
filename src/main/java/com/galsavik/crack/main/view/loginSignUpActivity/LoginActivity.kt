/*
 * Logs a user in with e-mail and password or through a social account. Both paths go through
 * callApi, which checks the network, shows progress and runs the given suspend request in
 * lifecycleScope. It then saves the returned account with saveLoggedInUser and routes onward. The
 * social path can answer with null instead of a response after sending the user to SignUpActivity,
 * and callApi then stops quietly. The device token is fetched inside each request lambda, so it is
 * awaited before the request is sent.
 */
package com.galsavik.crack.main.view.loginSignUpActivity

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.lifecycleScope
import com.galsavik.crack.R
import com.galsavik.crack.data.model.loginModels.LoginModel
import com.galsavik.crack.databinding.ActivityLoginBinding
import com.galsavik.crack.main.model.LoginDatamodel
import com.galsavik.crack.main.model.SocialLoginData
import com.galsavik.crack.main.view.GameActivities.TwoPlayerBattleActivity
import com.galsavik.crack.main.view.mainActivities.DashboardActivity
import com.galsavik.crack.main.view.splashActivities.SplashActivity1
import com.galsavik.crack.utils.PrefHelper
import com.galsavik.crack.utils.RetrofitFactory
import com.galsavik.crack.utils.isNetworkAvailable
import com.galsavik.crack.utils.setFullScreen
import com.galsavik.crack.utils.showMessageInternet
import com.galsavik.crack.utils.showResponseError
import com.galsavik.crack.utils.showToast
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.launch
import retrofit2.Response
import stubsignin.SocialAccount
import stubsignin.SocialSignIn

class LoginActivity : AppCompatActivity(), View.OnClickListener {

    private lateinit var binding: ActivityLoginBinding
    lateinit var pref: PrefHelper
    lateinit var myHandler: CoroutineExceptionHandler

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setFullScreen(this)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_login)
        binding.lifecycleOwner = this
        pref = PrefHelper(this)
        // Hides progress and logs anything that escapes callApi's try; no message reaches the
        // user.
        myHandler = CoroutineExceptionHandler { _, exception ->
            pref.hideProgress()
            Log.e("CoroutineException", "Exception handled: " + exception.localizedMessage)
        }
        binding.txtLogin.setOnClickListener(this)
        binding.txtCreateAccount.setOnClickListener(this)
        binding.txtForgtPwd.setOnClickListener(this)
        binding.imgFacebook.setOnClickListener(this)
        binding.imgGoogle.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v) {
            binding.txtLogin -> {
                // The e-mail is trimmed for both the check and the request. The password is sent
                // as typed and refused only when empty.
                if (binding.editEmailLogin.text.toString().trim().isEmpty()) {
                    showToast(this, "Please enter email.")
                } else if (binding.edtPasswordLogin.text.toString().isEmpty()) {
                    showToast(this, "Please enter password.")
                } else {
                    callApi {
                        RetrofitFactory.api.submitLogin(
                            LoginDatamodel(
                                binding.editEmailLogin.text.toString().trim(),
                                binding.edtPasswordLogin.text.toString(),
                                "A",
                                deviceToken()
                            )
                        )
                    }
                }
            }
            binding.txtCreateAccount -> startActivity(Intent(this, SignUpActivity::class.java))
            binding.txtForgtPwd -> startActivity(Intent(this, ForgetPaswordActivity::class.java))
            // The social services' own pages can't be had here; their stand-in returns the account.
            binding.imgFacebook -> SocialSignIn.signIn(this, "Facebook") { socialLogin(it, "Facebook") }
            binding.imgGoogle -> SocialSignIn.signIn(this, "Google") { socialLogin(it, "Google") }
        }
    }

    /**
     * The social account's id goes as the credential, together with its e-mail. The name is used
     * only if the account has to be created.
     */
    private fun socialLogin(account: SocialAccount, socialType: String) {
        callApi {
            val response = RetrofitFactory.api.submitSocialLogin(
                SocialLoginData(account.email, account.id, socialType, "A", deviceToken())
            )
            // 404: no account has this sign-in yet, so the sign-up form completes one.
            if (response.code() == 404) {
                startActivity(
                    Intent(this, SignUpActivity::class.java)
                        .putExtra("credential_id", account.id)
                        .putExtra("social_type", socialType)
                        .putExtra("email", account.email)
                        .putExtra("full_name", account.name)
                )
                // null tells callApi that this case is done, so nothing is saved and no other
                // screen opens.
                null
            } else response
        }
    }

    /**
     * Runs a log-in request; a null response means the request was handled otherwise.
     */
    private fun callApi(request: suspend () -> Response<LoginModel>?) {
        // The network check comes before the progress, so an offline tap never shows the progress
        // dialog.
        if (!isNetworkAvailable(this)) {
            showToast(this, "Please check your internet connection and try again.")
            return
        }
        pref.showProgress(this)
        lifecycleScope.launch(myHandler) {
            try {
                val response = request()
                // Hidden before any branching, so every returned outcome, null included, clears
                // the progress.
                pref.hideProgress()
                if (response == null) return@launch
                if (!response.isSuccessful) {
                    showResponseError(response)
                } else {
                    // A success whose body or user_Details is null does nothing more, and the user
                    // stays on this screen.
                    response.body()?.user_Details?.let {
                        pref.saveLoggedInUser(
                            it.auth_token, it.user_id, it.username, it.profile_pic,
                            it.playfab_id, it.referral_code
                        )
                        // A quiz link opened while logged out (the splash sent the user here): its join goes on.
                        if (SplashActivity1.quiz_id != "") {
                            // The quiz id that the splash keeps as text is turned into an Int for
                            // the quizId extra.
                            startActivity(
                                Intent(this@LoginActivity, TwoPlayerBattleActivity::class.java)
                                    .putExtra("source", "splash").putExtra("quizId", SplashActivity1.quiz_id.toInt())
                            )
                        // The story opens until the tutorial has been seen on this device.
                        } else if (pref.getTutorialCount() == 0) {
                            startActivity(
                                Intent(this@LoginActivity, StoryActivity::class.java)
                                    .putExtra("source", "login")
                            )
                        } else {
                            startActivity(Intent(this@LoginActivity, DashboardActivity::class.java))
                        }
                        // Finishes this activity and those below it in the task, so back from the
                        // next screen does not return to log in.
                        finishAffinity()
                    }
                }
            } catch (e: Exception) {
                // A thrown request error hides the progress and shows its message; the user can
                // tap again.
                pref.hideProgress()
                showMessageInternet(this@LoginActivity, e)
            }
        }
    }
}
