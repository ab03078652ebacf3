/*
 * Walks the password reset from the login screen to the end. The same ForgetPaswordActivity takes
 * the email, then the code the server issued for it, then the new password, and each step is
 * confirmed by its own toast. A fresh login screen then checks that the old password is refused
 * and that the new one reaches StoryActivity.
 */
package com.galsavik.crack.account

import android.widget.TextView
import com.galsavik.crack.R
import com.galsavik.crack.latestToastText
import com.galsavik.crack.main.view.loginSignUpActivity.ForgetPaswordActivity
import com.galsavik.crack.main.view.loginSignUpActivity.LoginActivity
import com.galsavik.crack.main.view.loginSignUpActivity.StoryActivity
import com.galsavik.crack.stubServer
import com.galsavik.crack.waitFor
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ForgetPaswordActivityTest {
    @Before
    fun setUp() {
        stubServer.reset()
    }

    private fun login() = Robolectric.buildActivity(LoginActivity::class.java).setup().get()

    /**
     * Waits for the exact toast of each step, so a reply that is missing or different fails the
     * test after waitFor's ten-second default.
     */
    private fun ForgetPaswordActivity.submit(value: String, toast: String) {
        type(R.id.edtEmailForget, value)
        tap(R.id.txtSubmit)
        waitFor { latestToastText() == toast }
    }

    @Test
    fun resetPasswordLogsInWithTheNewOneOnly() {
        val login = login()
        login.tap(R.id.txtForgtPwd)
        val forget = login.next<ForgetPaswordActivity>()
        forget.submit("player@example.com", "A reset code has been sent to player@example.com.")
        assertEquals("Enter the code sent to your email", forget.findViewById<TextView>(R.id.tvEmailHeading).text.toString())
        // The code is read from the server's state rather than from an email, so it is the one
        // issued by the request in the previous step.
        forget.submit(stubServer.lastOtp("player@example.com")!!, "Code verified. Please choose a new password.")
        forget.submit("newpass42", "Your password has been changed.")
        waitFor { forget.isFinishing }

        login().apply {
            type(R.id.editEmailLogin, "player@example.com")
            type(R.id.edtPasswordLogin, "secret123")
            tap(R.id.txtLogin)
            waitFor { latestToastText() == "Invalid e-mail address or password." }
            type(R.id.edtPasswordLogin, "newpass42")
            tap(R.id.txtLogin)
            // Success shows no toast, only the screen that opens next, and nextIntent fails if
            // that screen is not StoryActivity.
            nextIntent(StoryActivity::class.java)
        }
    }
}
