/*
 * Tests signing in with Google and Facebook from the login screen. Tapping an icon shows an
 * AlertDialog whose two text fields take the account's email and name, and its positive button
 * completes the sign-in. A known email logs straight in and stores that user's token. An unknown
 * one goes on to SignUpActivity with the name filled in, and finishing that form creates an
 * account tied to the social login.
 */
package com.galsavik.crack.account

import android.app.AlertDialog
import android.widget.EditText
import com.galsavik.crack.R
import com.galsavik.crack.main.view.loginSignUpActivity.LoginActivity
import com.galsavik.crack.main.view.loginSignUpActivity.SignUpActivity
import com.galsavik.crack.main.view.loginSignUpActivity.StoryActivity
import com.galsavik.crack.stubServer
import com.galsavik.crack.utils.PrefHelper
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SocialLogInTest {
    @Before
    fun setUp() {
        stubServer.reset()
    }

    /** Taps the service's icon on the login screen and signs in on its (stand-in) page. */
    private fun signIn(icon: Int, email: String, name: String) =
        Robolectric.buildActivity(LoginActivity::class.java).setup().get().apply {
            tap(icon)
            val page = ShadowDialog.getLatestDialog() as AlertDialog
            // The page's fields use the framework ids text1 for the email and text2 for the name.
            page.findViewById<EditText>(android.R.id.text1).setText(email)
            page.findViewById<EditText>(android.R.id.text2).setText(name)
            page.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        }

    @Test
    fun googleAccountOfAUserLogsIn() {
        val login = signIn(R.id.imgGoogle, "player@example.com", "Pat Player")
        login.nextIntent(StoryActivity::class.java)
        assertEquals("player-token", PrefHelper(login).authToken)
        // The server records which service the existing account signed in through.
        assertEquals("Google", stubServer.state.userByEmail("player@example.com")!!.social_type)
    }

    @Test
    fun newFacebookAccountSignsUpWithoutACode() {
        val login = signIn(R.id.imgFacebook, "fay@example.com", "Fay Facebook")
        val signUp = login.next<SignUpActivity>()
        assertEquals("Fay Facebook", signUp.findViewById<EditText>(R.id.edtFullName).text.toString())
        signUp.fillIn("")
        signUp.tap(R.id.txtSignUp)
        // No email verification screen comes in between: the social sign-up goes straight to
        // StoryActivity.
        signUp.nextIntent(StoryActivity::class.java)
        val user = stubServer.state.userByEmail("fay@example.com")!!
        assertEquals(user.auth_token, PrefHelper(signUp).authToken)
        // credential_id is the value the login screen put in SignUpActivity's intent, so the new
        // account is tied to that social login.
        assertEquals(listOf("Facebook", signUp.intent.getStringExtra("credential_id")), listOf(user.social_type, user.credential_id))
        // An account made through a social login is stored without a password.
        assertEquals("", user.password)
    }
}
