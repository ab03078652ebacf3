package com.galsavik.crack.splash

import com.galsavik.crack.R
import com.galsavik.crack.account.dialogText
import com.galsavik.crack.account.next
import com.galsavik.crack.account.nextIntent
import com.galsavik.crack.logIn
import com.galsavik.crack.main.view.loginSignUpActivity.LoginActivity
import com.galsavik.crack.main.view.mainActivities.DashboardActivity
import com.galsavik.crack.main.view.splashActivities.SplashActivity1
import com.galsavik.crack.main.view.splashActivities.SplashActivity2
import com.galsavik.crack.startBranch
import com.galsavik.crack.stubServer
import com.galsavik.crack.utils.PrefHelper
import com.galsavik.crack.waitFor
import com.sun.net.httpserver.HttpServer
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import java.net.InetSocketAddress
import java.time.Duration
import org.robolectric.Shadows.shadowOf
import android.os.Looper

/**
 * Starts the launcher activity and runs both splash screens, checking where start-up leads: log-in
 * without a stored token, the dashboard with one. The first splash stores the AWS keys it gets
 * from the server into preferences, then after a delay starts the second splash. The second
 * splash, after its own delay, starts the next screen. The test moves the main looper's clock on
 * by 3 and then 6 seconds to get through these. Other tests check Branch's session listener on a
 * launch without a link, and the block dialog when the API answers 401.
 */
@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {
    /**
     * The getter makes a new helper on every read, so each read sees the current stored values.
     */
    private val pref get() = PrefHelper(RuntimeEnvironment.getApplication())

    @Before
    fun setUp() {
        stubServer.reset()
    }

    /** The launcher screen, as the manifest names it, through both splash screens to [screen]. */
    private fun startLeadsTo(screen: Class<*>) {
        val launch = RuntimeEnvironment.getApplication().packageManager
            .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().packageName)!!
        // The manifest must name the first splash as the launcher.
        assertEquals(SplashActivity1::class.java.name, launch.component!!.className)
        val splash1 = Robolectric.buildActivity(SplashActivity1::class.java, launch).setup().get()
        // The keys are fetched from the server, so the test waits until they are stored.
        waitFor { pref.access_key.isNotEmpty() }
        assertEquals(stubServer.state.seed.aws["access_key"], pref.access_key)
        // Three seconds of looper time take the first splash to the second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        val splash2 = splash1.next<SplashActivity2>()
        // Six more seconds take the second splash to the screen under test.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
        @Suppress("UNCHECKED_CAST")
        splash2.nextIntent(screen as Class<out android.app.Activity>)
    }

    @Test
    fun noOneLoggedInGoesToLogIn() = startLeadsTo(LoginActivity::class.java)

    @Test
    fun aStoredTokenGoesToTheDashboard() {
        // Logging in first leaves a stored token.
        logIn()
        startLeadsTo(DashboardActivity::class.java)
    }

    @Test
    fun anOrdinaryLaunchTakesBranchsSessionWithoutALink() {
        startBranch()
        // Logs are cleared so that only this launch's Branch and link logs count.
        ShadowLog.clear()
        Robolectric.buildActivity(SplashActivity1::class.java).setup()
        // A Branch log entry shows that the session has answered.
        waitFor { ShadowLog.getLogsForTag("BRANCH SDK").isNotEmpty() }
        // the session's listener runs to its end: no link key is no link (Branch would swallow a JSONException and
        // skip its own steps after the listener)
        assertEquals(setOf(""), ShadowLog.getLogsForTag("link").map { it.msg }.toSet())
    }

    @Test
    fun aRefusedAnswerShowsTheBlockDialog() {
        val refusing = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        // Every path answers 401 with a JSON message.
        refusing.createContext("/") {
            val body = """{"message":"Your device is blocked"}""".toByteArray()
            it.sendResponseHeaders(401, body.size.toLong())
            it.responseBody.use { out -> out.write(body) }
        }
        refusing.start()
        // The API is pointed at this server; the finally block restores the stub server and stops
        // this one even if an assertion fails.
        System.setProperty("crack.api.url", "http://127.0.0.1:${refusing.address.port}/")
        try {
            Robolectric.buildActivity(SplashActivity1::class.java).setup()
            waitFor { ShadowDialog.getLatestDialog() != null }
            // The dialog shows the message taken from the refused answer's body.
            assertEquals("Your device is blocked", dialogText(R.id.txtMessageAdminBlock))
        } finally {
            System.setProperty("crack.api.url", stubServer.apiUrl)
            refusing.stop(0)
        }
    }
}
