/*
 * Tests sign-up from the login screen's create-account link through email verification. open sets
 * SplashActivity1.referalCode, which the form shows as its referral code, and types the name,
 * email and password. fillIn waits for the server's lists and fills in the rest of the form. After
 * the code from the server's state is entered, the verification screen's result is handed back to
 * SignUpActivity by hand, and SignUpActivity then stores the user and opens StoryActivity.
 */
package com.galsavik.crack.account

import android.os.Looper
import android.widget.Spinner
import androidx.recyclerview.widget.RecyclerView
import com.galsavik.crack.R
import com.galsavik.crack.latestToastText
import com.galsavik.crack.main.view.loginSignUpActivity.EmailVerificationActivity
import com.galsavik.crack.main.view.loginSignUpActivity.LoginActivity
import com.galsavik.crack.main.view.loginSignUpActivity.SignUpActivity
import com.galsavik.crack.main.view.loginSignUpActivity.StoryActivity
import com.galsavik.crack.main.view.splashActivities.SplashActivity1
import com.galsavik.crack.stubServer
import com.galsavik.crack.utils.PrefHelper
import com.galsavik.crack.waitFor
import com.hbb20.CountryCodePicker
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Waits for the lists, then fills in the rest of the form: the UK, England, a student of clinical pharmacy. */
fun SignUpActivity.fillIn(referralCode: String) {
    // The spinners fill from server replies on background threads, so the counts 3 and 4 show that
    // both lists have loaded before anything is selected in them.
    waitFor { findViewById<Spinner>(R.id.spinnerState).count == 3 && findViewById<Spinner>(R.id.spinnerClassification).count == 4 }
    // Choosing GB makes the form select that country's states, and the next wait holds until
    // England is the selected one.
    findViewById<CountryCodePicker>(R.id.countrPickerSignup).setCountryForNameCode("GB")
    waitFor { findViewById<Spinner>(R.id.spinnerState).selectedItem?.toString() == "England" }
    // Position 1 is the classification that the first test finds stored as clasification_id 2.
    findViewById<Spinner>(R.id.spinnerClassification).setSelection(1)
    // Row 2 is the speciality stored as speciality_id "3". findViewHolderForAdapterPosition
    // returns null for a row that has not been laid out, which the !! turns into a failure.
    findViewById<RecyclerView>(R.id.rvSpeciality).findViewHolderForAdapterPosition(2)!!.itemView.performClick()
    type(R.id.edtUserName, "samstudent")
    type(R.id.edtDob, "01/02/2001")
    type(R.id.edtCollege, "City College")
    type(R.id.edtReferralCode, referralCode)
}

@RunWith(RobolectricTestRunner::class)
class SignUpActivityTest {
    @Before
    fun setUp() {
        stubServer.reset()
    }

    @After
    fun tearDown() {
        // referalCode is static, so without this reset it would carry into later tests in the same
        // process.
        SplashActivity1.referalCode = ""
    }

    /** Opened from the login screen's "create account", with a referral code from a Branch link. */
    private fun open(): SignUpActivity {
        SplashActivity1.referalCode = "PAT001"
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.tap(R.id.txtCreateAccount)
        return login.next<SignUpActivity>().apply {
            type(R.id.edtFullName, "Sam Student")
            type(R.id.edtEmailSignUp, "sam@example.com")
            type(R.id.edtPasswordSignUp, "pass1234")
        }
    }

    @Test
    fun signUpVerifiesTheEmailThenStoresTheNewUser() {
        val signUp = open()
        assertEquals("PAT001", signUp.findViewById<android.widget.EditText>(R.id.edtReferralCode).text.toString())
        signUp.fillIn("PAT001")
        signUp.tap(R.id.txtSignUp)
        val verify = signUp.next<EmailVerificationActivity>()
        assertEquals("sam@example.com", verify.intent.getStringExtra("email"))
        verify.type(R.id.edtCode, stubServer.lastOtp("sam@example.com")!!)
        verify.tap(R.id.txtSubmitCode)
        waitFor { verify.isFinishing }
        // The verification screen was built apart from signUp, so its result is handed back here,
        // and that result is what lets SignUpActivity go on to store the user.
        shadowOf(signUp).receiveResult(verify.intent, shadowOf(verify).resultCode, shadowOf(verify).resultIntent)

        assertEquals("signup", signUp.nextIntent(StoryActivity::class.java).getStringExtra("source"))
        val user = stubServer.state.userByEmail("sam@example.com")!!
        assertEquals(user.auth_token, PrefHelper(signUp).authToken)
        assertEquals("samstudent", PrefHelper(signUp).userName)
        assertEquals(listOf("Sam Student", "United Kingdom", "England", "01/02/2001", "City College"),
            listOf(user.fullname, user.country, user.state, user.dob, user.college))
        assertEquals(2, user.clasification_id)
        assertEquals("3", user.speciality_id)
        // 1 is the seeded player's id, and PAT001 is that player's referral code, so the code
        // links the new user to the player who invited them.
        assertEquals(1, user.invited_by)
        assertEquals("pass1234", user.password)
        assertEquals(1, user.is_online)
    }

    @Test
    fun anInvalidReferralCodeStopsTheSignUp() {
        val signUp = open()
        signUp.fillIn("NOPE")
        signUp.tap(R.id.txtSignUp)
        waitFor { latestToastText() == "Invalid referral code." }
        // A further idle runs anything queued after the toast, so a screen started late would
        // still be caught by the check below.
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(shadowOf(signUp).nextStartedActivity)
        // No code was issued for this email, so the sign-up stopped before the server reached
        // verification.
        assertNull(stubServer.lastOtp("sam@example.com"))
    }
}
