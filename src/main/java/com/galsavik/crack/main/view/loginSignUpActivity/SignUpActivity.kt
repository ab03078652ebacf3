/*
 * Builds an account from one form along two paths chosen by credentialId. Without it,
 * sendVerificationCode mails a code, EmailVerificationActivity confirms it, and onActivityResult
 * sends the full registration. With it, signUpSocial registers at once with an empty password.
 * Both paths first pass referralCodeValid and end in signedUp, which saves the account and opens
 * the story screen with the earlier screens finished. The classification, speciality and state
 * lists load when the screen opens, and specialityIds follows the checked speciality rows through
 * onItemClick.
 */
package com.galsavik.crack.main.view.loginSignUpActivity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.Spinner
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galsavik.crack.R
import com.galsavik.crack.data.model.classificationModels.Getclassification
import com.galsavik.crack.data.model.signUp.SignUpModel
import com.galsavik.crack.data.model.specialityModels.Getspeciality
import com.galsavik.crack.data.model.statesModels.State
import com.galsavik.crack.main.adapter.SpecialityAdapter
import com.galsavik.crack.main.model.OtpVerificationlDataModel
import com.galsavik.crack.main.model.PromocodeDataClass
import com.galsavik.crack.main.model.RegisterDataModel
import com.galsavik.crack.main.model.SocialRegisterDataModel
import com.galsavik.crack.main.model.StateDataModel
import com.galsavik.crack.main.view.splashActivities.SplashActivity1
import com.galsavik.crack.utils.PrefHelper
import com.galsavik.crack.utils.RetrofitFactory
import com.galsavik.crack.utils.isNetworkAvailable
import com.galsavik.crack.utils.setFullScreen
import com.galsavik.crack.utils.showMessageInternet
import com.galsavik.crack.utils.showResponseError
import com.galsavik.crack.utils.showToast
import com.galsavik.crack.utils.showToasts
import com.galsavik.crack.utils.viewUtils.RegularEditText
import com.galsavik.crack.utils.viewUtils.RegularTextView
import com.hbb20.CountryCodePicker
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.launch
import retrofit2.Response

/**
 * Sign-up by e-mail (verified by a mailed code) or, with the extras "credential_id",
 * "social_type", "email" and "full_name" from a social log in, for that social account.
 */
class SignUpActivity : AppCompatActivity(), View.OnClickListener {

    lateinit var pref: PrefHelper
    lateinit var myHandler: CoroutineExceptionHandler
    /**
     * Null for e-mail sign-up. When set from the social log-in extra, it hides the password and
     * picks signUpSocial.
     */
    private var credentialId: String? = null
    private var socialType = ""
    /**
     * Ids of the checked speciality rows, kept in step with the rows by onItemClick and emptied
     * when the list is reloaded.
     */
    private val specialityIds = ArrayList<Int>()
    private var specialityList = ArrayList<Getspeciality>()

    /**
     * These views are looked up again on every read of the property rather than kept.
     */
    private val edtFullName get() = findViewById<RegularEditText>(R.id.edtFullName)
    private val edtUserName get() = findViewById<RegularEditText>(R.id.edtUserName)
    private val edtEmail get() = findViewById<RegularEditText>(R.id.edtEmailSignUp)
    private val edtPassword get() = findViewById<RegularEditText>(R.id.edtPasswordSignUp)
    private val edtDob get() = findViewById<RegularEditText>(R.id.edtDob)
    private val edtCollege get() = findViewById<RegularEditText>(R.id.edtCollege)
    private val edtReferralCode get() = findViewById<RegularEditText>(R.id.edtReferralCode)
    private val spinnerState get() = findViewById<Spinner>(R.id.spinnerState)
    private val spinnerClassification get() = findViewById<Spinner>(R.id.spinnerClassification)
    private val ccp get() = findViewById<CountryCodePicker>(R.id.countrPickerSignup)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setFullScreen(this)
        setContentView(R.layout.activity_sign_up)
        pref = PrefHelper(this)
        myHandler = SignUpCoroutineExceptionHandler(CoroutineExceptionHandler.Key, this)
        credentialId = intent.getStringExtra("credential_id")
        if (credentialId != null) {
            // The social service has vouched for the e-mail, so it needs no code and no password.
            socialType = intent.getStringExtra("social_type").toString()
            edtEmail.setText(intent.getStringExtra("email"))
            edtEmail.isEnabled = false
            edtFullName.setText(intent.getStringExtra("full_name"))
            // GONE also takes the password out of onClick's required fields, which checks only
            // visible ones.
            edtPassword.visibility = View.GONE
        }
        // A referral code from an opened Branch link.
        edtReferralCode.setText(SplashActivity1.referalCode)
        findViewById<RecyclerView>(R.id.rvSpeciality).layoutManager = LinearLayoutManager(this)
        findViewById<ImageView>(R.id.imgBack).setOnClickListener(this)
        findViewById<RegularTextView>(R.id.txtSignUp).setOnClickListener(this)
        // Each country change starts another load of the state list.
        ccp.setOnCountryChangeListener {
            lifecycleScope.launch(myHandler) { loadStateList() }
        }
        // One progress covers the three loads, which run one after another in a single coroutine,
        // and it is hidden after the last.
        pref.showProgress(this)
        lifecycleScope.launch(myHandler) {
            loadClassificationList()
            loadSpecialityList()
            loadStateList()
            pref.hideProgress()
        }
    }

    suspend fun fetchClassification() {
        val response = RetrofitFactory.api.getClassification()
        if (response.isSuccessful) {
            response.body()?.let { setItems(spinnerClassification, it.getclassification) }
        } else {
            showResponseError(response)
        }
    }

    suspend fun fetchSpeciality() {
        val response = RetrofitFactory.api.getSpeciality()
        if (response.isSuccessful) {
            response.body()?.let {
                // A new list means new rows, so ids checked against the old list are dropped with
                // it.
                specialityList = it.getspeciality
                specialityIds.clear()
                findViewById<RecyclerView>(R.id.rvSpeciality).adapter =
                    SpecialityAdapter(this, specialityList, SpecialityItemClickHandler(this))
            }
        } else {
            showResponseError(response)
        }
    }

    suspend fun fetchStateList(countryCode: String) {
        val response = RetrofitFactory.api.getState(StateDataModel(countryCode))
        if (response.isSuccessful) {
            response.body()?.let { setItems(spinnerState, it.states) }
        } else {
            showResponseError(response)
        }
    }

    /**
     * ArrayAdapter labels each row with the item's toString, so the model classes' toString
     * decides what the spinner shows.
     */
    private fun setItems(spinner: Spinner, items: List<Any>) {
        spinner.adapter = ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, items)
    }

    // The adapter calls this before it flips the row's check, so an unchecked row is being checked.
    fun onItemClick(position: Int) {
        val id = specialityList[position].id
        // Kotlin's remove takes the element here, not an index, so the id itself is dropped.
        if (specialityList[position].isChecked) specialityIds.remove(id) else specialityIds.add(id)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.imgBack -> onBackPressed()
            R.id.txtSignUp -> {
                val fields = listOf(
                    edtFullName to "full name", edtUserName to "username", edtEmail to "email",
                    edtPassword to "password", edtDob to "date of birth", edtCollege to "college"
                )
                // Checked in list order, so the first empty visible field is named. With full name
                // filled and username blank, the toast says "Please enter username."; a field of
                // only spaces counts as empty.
                val missing = fields.firstOrNull {
                    it.first.visibility == View.VISIBLE && it.first.text.toString().trim().isEmpty()
                }
                if (missing != null) {
                    showToast(this, "Please enter ${missing.second}.")
                } else if (spinnerClassification.selectedItem == null) {
                    showToast(this, "Please select classification.")
                } else if (specialityIds.isEmpty()) {
                    showToast(this, "Please select speciality.")
                } else if (!isNetworkAvailable(this)) {
                    showToast(this, "Please check your internet connection and try again.")
                } else {
                    submit { if (credentialId == null) sendVerificationCode() else signUpSocial() }
                }
            }
        }
    }

    /**
     * Wraps a sign-up stage in progress and error handling. The progress is hidden when the stage
     * returns, which on the e-mail path is right after the verification screen is started.
     */
    private fun submit(request: suspend () -> Unit) {
        pref.showProgress(this)
        lifecycleScope.launch(myHandler) {
            try {
                request()
                pref.hideProgress()
            } catch (e: Exception) {
                pref.hideProgress()
                showMessageInternet(this@SignUpActivity, e)
            }
        }
    }

    // A referral code, when one is given, must be valid before the account is made.
    private suspend fun referralCodeValid(): Boolean {
        val code = text(edtReferralCode)
        // An empty code means none was given and passes without a request.
        if (code.isEmpty()) return true
        val response = RetrofitFactory.api.submitPromoCode(PromocodeDataClass(code))
        if (!response.isSuccessful) {
            showResponseError(response)
            return false
        }
        // A missing body counts as invalid, with no message shown.
        val body = response.body() ?: return false
        if (body.is_valid != 1) showToasts(this, body.message)
        return body.is_valid == 1
    }

    private suspend fun sendVerificationCode() {
        // Checked before the code is mailed, so a bad referral code stops the sign-up before any
        // e-mail goes out.
        if (!referralCodeValid()) return
        val response = RetrofitFactory.api.sendOTPVerification(OtpVerificationlDataModel(text(edtEmail)))
        if (response.isSuccessful) {
            // The result comes back in onActivityResult under VERIFY_EMAIL.
            startActivityForResult(
                Intent(this, EmailVerificationActivity::class.java).putExtra("email", text(edtEmail)),
                VERIFY_EMAIL
            )
        } else {
            showResponseError(response)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // All three must hold: this request code, result code 2 and "verify" equal to "success".
        // Any other return leaves the form as it is for another try.
        if (requestCode == VERIFY_EMAIL && resultCode == 2 && data?.getStringExtra("verify") == "success") {
            // The registration reads the form again at this point, with trimmed fields, the
            // untrimmed password, the chosen country and state and the checked specialities as
            // they are now.
            submit {
                signedUp(
                    RetrofitFactory.api.submitSignUp(
                        RegisterDataModel(
                            text(edtFullName), text(edtEmail), edtPassword.text.toString(),
                            text(edtUserName), text(edtDob), ccp.selectedCountryName, stateName(),
                            classificationId(), specialityIds, text(edtCollege),
                            text(edtReferralCode), "A", deviceToken()
                        )
                    )
                )
            }
        }
    }

    private suspend fun signUpSocial() {
        if (!referralCodeValid()) return
        // Sent with an empty password and the social credential. credentialId is non-null here,
        // since onClick picks this path only when it is set.
        signedUp(
            RetrofitFactory.api.submitSignUpSocial(
                SocialRegisterDataModel(
                    text(edtFullName), text(edtEmail), "", text(edtUserName), text(edtDob),
                    ccp.selectedCountryName, stateName(), classificationId(), specialityIds,
                    text(edtCollege), credentialId!!, socialType, text(edtReferralCode), "A",
                    deviceToken()
                )
            )
        )
    }

    private suspend fun signedUp(response: Response<SignUpModel>) {
        if (!response.isSuccessful) {
            showResponseError(response)
            return
        }
        // A success without a body or user_Details returns quietly and leaves the user on the
        // form.
        val user = response.body()?.user_Details ?: return
        pref.saveLoggedInUser(
            user.auth_token, user.user_id, user.username, user.profile_pic, user.playfab_id,
            user.referral_code
        )
        updateOnlineStatus(1)
        startActivity(Intent(this, StoryActivity::class.java).putExtra("source", "signup"))
        // Finishes this activity and those below it in the task, so back from the story can't
        // reach the sign-up or log-in forms.
        finishAffinity()
    }

    /**
     * Trimmed text. The password is read without this, so its spaces are kept.
     */
    private fun text(edit: RegularEditText) = edit.text.toString().trim()

    /**
     * An empty name when no state is selected, as with an empty state list.
     */
    private fun stateName() = (spinnerState.selectedItem as State?)?.name ?: ""

    private fun classificationId() = (spinnerClassification.selectedItem as Getclassification).id

    companion object {
        /**
         * Request code that ties the verification screen's result to this activity's
         * onActivityResult.
         */
        const val VERIFY_EMAIL = 1
    }
}
