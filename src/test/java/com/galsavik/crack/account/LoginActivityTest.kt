/*
 * Tests LoginActivity's sign-in against the seeded accounts on stubServer, with the server's state
 * reset before each test. On success it checks what PrefHelper holds and which screen opens next.
 * On a refusal it checks the toast or the block dialog, and that no token was stored.
 */
package com.galsavik.crack.account

import android.os.Looper
import com.galsavik.crack.R
import com.galsavik.crack.latestToastText
import com.galsavik.crack.main.view.loginSignUpActivity.LoginActivity
import com.galsavik.crack.main.view.loginSignUpActivity.StoryActivity
import com.galsavik.crack.main.view.mainActivities.DashboardActivity
import com.galsavik.crack.stubServer
import com.galsavik.crack.utils.PrefHelper
import com.galsavik.crack.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {
    /**
     * A getter, so each read makes a new PrefHelper over the current test's application.
     */
    private val pref get() = PrefHelper(RuntimeEnvironment.getApplication())

    @Before
    fun setUp() {
        stubServer.reset()
    }

    /** Started with no extras, as the splash screens start it. */
    private fun logIn(email: String, password: String) =
        Robolectric.buildActivity(LoginActivity::class.java).setup().get().apply {
            type(R.id.editEmailLogin, email)
            type(R.id.edtPasswordLogin, password)
            tap(R.id.txtLogin)
        }

    @Test
    fun firstLogInStoresTheUserAndOpensTheStory() {
        val story = logIn("player@example.com", "secret123").nextIntent(StoryActivity::class.java)
        assertEquals("login", story.getStringExtra("source"))
        assertEquals("player-token", pref.authToken)
        assertEquals(1, pref.userId)
        assertEquals("patplayer", pref.userName)
        assertEquals("profile/1.png", pref.profilePic)
        assertEquals("PF00000001", pref.playfabId)
        assertEquals("PAT001", pref.promoCode)
    }

    @Test
    fun logInAfterTheTutorialOpensTheDashboard() {
        // With the tutorial count at 1 the next screen is DashboardActivity, where the first test,
        // with the count unset, gets StoryActivity.
        pref.tutorialCount = 1
        logIn("player@example.com", "secret123").nextIntent(DashboardActivity::class.java)
    }

    @Test
    fun wrongPasswordShowsTheServersMessage() {
        val login = logIn("player@example.com", "wrong")
        waitFor { latestToastText() == "Invalid e-mail address or password." }
        assertNull(shadowOf(login).nextStartedActivity)
        // The token stays empty because a refused login stores nothing.
        assertEquals("", pref.authToken)
    }

    @Test
    fun emptyPasswordSendsNothing() {
        logIn("player@example.com", "")
        assertEquals("Please enter password.", latestToastText())
        // A request would answer with the server's message in another toast.
        Thread.sleep(500)
        // The sleep gives a reply time to reach the main looper's queue if a request had been
        // sent, and idling then runs it, so an unchanged toast shows that none came.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Please enter password.", latestToastText())
    }

    @Test
    fun blockedUserGetsTheBlockDialog() {
        // This seeded account gets the block dialog rather than a toast, which is how
        // showResponseError handles a 401 or 403.
        logIn("blocked@example.com", "blocked123")
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertEquals("Your account has been blocked by the admin.", dialogText(R.id.txtMessageAdminBlock))
        assertEquals("", pref.authToken)
    }
}
