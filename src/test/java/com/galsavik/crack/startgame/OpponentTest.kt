/*
 * Robolectric tests that drive picking an opponent and the three ways a challenge reaches
 * TwoPlayerBattleActivity: the picker, a notification intent and a shared quiz link. Every test
 * starts from the stub server's reset seed with the player logged in. Each test builds a screen,
 * taps views through the support helpers, and hands the intent caught by nextScreen to the next
 * screen by hand, since Robolectric records started activities without launching them. Results are
 * read from the opponent fields in PrefHelper and from the stub server's quiz state. Link tests go
 * through openLink, and tearDown clears the static SplashActivity1.quiz_id so one link cannot
 * carry over into the next test.
 */
package com.galsavik.crack.startgame

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.galsavik.crack.R
import com.galsavik.crack.app
import com.galsavik.crack.logIn
import com.galsavik.crack.main.view.GameActivities.SelectOpponentActivity
import com.galsavik.crack.main.view.GameActivities.TwoPlayerBattleActivity
import com.galsavik.crack.main.view.categoryChooseActivities.CategorySpinActivity
import com.galsavik.crack.main.view.loginSignUpActivity.LoginActivity
import com.galsavik.crack.main.view.mainActivities.StartGameActivity
import com.galsavik.crack.main.view.splashActivities.SplashActivity1
import com.galsavik.crack.startBranch
import com.galsavik.crack.stubServer
import com.galsavik.crack.utils.PrefHelper
import com.galsavik.crack.waitFor
import com.google.gson.JsonObject
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubserver.Quiz

/** Choosing an opponent, and the ways a challenge comes in: a notification or a shared quiz link. */
@RunWith(RobolectricTestRunner::class)
class OpponentTest {

    @Before
    fun setUp() {
        stubServer.reset()
        logIn()
    }

    /**
     * setup() takes the activity through create, start and resume, so its load from the stub
     * server has already begun when the test gets it.
     */
    private fun battle(intent: Intent) = Robolectric.buildActivity(TwoPlayerBattleActivity::class.java, intent).setup().get()

    /**
     * Tests compare this label with the opponent's username to see which opponent the screen took.
     */
    private fun TwoPlayerBattleActivity.opponentShown() = findViewById<TextView>(R.id.txtNameSecondPlayer).text.toString()

    @Test
    fun aPlayerFoundByNameBecomesTheOpponent() {
        val start = Robolectric.buildActivity(
            StartGameActivity::class.java, Intent(app, StartGameActivity::class.java).putExtra("fromSource", "Dashboard")
        ).setup().get()
        start.tap(R.id.txtTwoPlayer)
        // The picker is built from the intent the start screen fired, so it opens with whatever
        // extras the Two Player tap passed.
        val select = Robolectric.buildActivity(
            SelectOpponentActivity::class.java, nextScreen(start, SelectOpponentActivity::class.java)
        ).setup().get()
        assertEquals("rileyrx", select.row(R.id.rvSearchOpponent, 0).text(R.id.txtUsers)) // the friend
        select.findViewById<EditText>(R.id.edtSearchOpponent).setText("blake")
        select.tap(R.id.txtSearchOpponent)
        waitFor { select.findViewById<View>(R.id.txtNoOpponent).visibility == View.VISIBLE } // blocked players are not found
        select.findViewById<EditText>(R.id.edtSearchOpponent).setText("riley")
        select.tap(R.id.txtSearchOpponent)
        val row = select.row(R.id.rvSearchOpponent, 0)
        row.performClick()
        // The check mark on the first row shows the selection took effect, and Play is only tapped
        // after that.
        waitFor { select.row(R.id.rvSearchOpponent, 0).findViewById<View>(R.id.imgChecksearch).visibility == View.VISIBLE }
        select.tap(R.id.txtPlayOpponent)
        val next = nextScreen(select, TwoPlayerBattleActivity::class.java)
        // The choice is written to the preferences before the battle screen opens, and that screen
        // reads the opponent back from them.
        assertEquals(listOf(2, "rileyrx", "profile/2.png"), listOf(pref.opponentId, pref.opponentName, pref.opponentProfileImage))
        val screen = battle(next)
        assertEquals("rileyrx", screen.opponentShown())
        screen.tap(R.id.txtStartGame)
        // A battle started from the picker gives the wheel quiz id 0 because no quiz exists yet;
        // the default of -1 tells a missing extra apart from 0.
        assertEquals(0, nextScreen(screen, CategorySpinActivity::class.java).getIntExtra("quizId", -1))
        assertEquals("Battle", pref.gametype)
    }

    @Test
    fun aRandomOpponentIsDrawn() {
        // The id is cleared first, so a value that is neither 0 nor 1 proves a draw happened and
        // that it did not pick the player, who is user 1 in the seed.
        pref.opponentId = 0
        val select = Robolectric.buildActivity(SelectOpponentActivity::class.java).setup().get()
        select.tap(R.id.txtRandomOpponent)
        nextScreen(select, TwoPlayerBattleActivity::class.java)
        assertNotEquals(0, pref.opponentId)
        assertNotEquals(1, pref.opponentId)
        // The drawn name must belong to the drawn id in the server's own users.
        assertEquals(stubServer.state.user(pref.opponentId)!!.username, pref.opponentName)
    }

    @Test
    fun aChallengeFromANotificationIsAccepted() {
        // Every field the screen needs comes from the extras here, with source "notiSource",
        // instead of from the preferences.
        val screen = battle(
            Intent(app, TwoPlayerBattleActivity::class.java).putExtra("quizId", 301).putExtra("source", "notiSource")
                .putExtra("profilePic", "profile/2.png").putExtra("gametype", "YourTurn")
                .putExtra("opponentName", "rileyrx").putExtra("opponentId", 2)
        )
        // The category cache fills once the screen's load is through, and only then are the
        // preferences checked.
        waitFor { pref.listCategory.isNotEmpty() }
        assertEquals(listOf(2, "rileyrx", "YourTurn"), listOf(pref.opponentId, pref.opponentName, pref.gametype))
        assertEquals("rileyrx", screen.opponentShown())
        screen.tap(R.id.txtStartGame)
        // Start passes the notification's quiz 301 on to the wheel instead of the 0 used for a new
        // battle.
        assertEquals(301, nextScreen(screen, CategorySpinActivity::class.java).getIntExtra("quizId", 0))
    }

    /** A shared quiz link opened on the device: the splash (its VIEW filter) takes it, Branch's session gives its quiz. */
    private fun openLink(url: String): Intent {
        startBranch()
        val splash = Robolectric.buildActivity(SplashActivity1::class.java, Intent(Intent.ACTION_VIEW, Uri.parse(url))).setup().get()
        waitFor { SplashActivity1.quiz_id.isNotEmpty() && pref.access_key.isNotEmpty() } // the splash's 3 s wait has begun
        // Advancing the main looper clock by 3 seconds runs the splash's delayed start. The intent
        // it launched is then returned: the battle screen when logged in, the login screen when
        // not.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        return shadowOf(splash).nextStartedActivity
    }

    @After
    fun tearDown() {
        // quiz_id is static, so it outlives the splash activity; without this, the link one test
        // opens would still be pending in the next.
        SplashActivity1.quiz_id = ""
    }

    @Test
    fun aSharedQuizLinkIsJoined() {
        val screen = battle(openLink(SEEDED_QUIZ_LINK))
        // The join runs in the background, and player 2 is the quiz's creator that the link leads
        // to.
        waitFor { pref.opponentId == 2 }
        assertEquals("YourTurn", pref.gametype)
        // The logged-in player, user 1, is now the quiz's second user on the server.
        assertEquals(1, stubServer.state.quizzes[305]!!.user2)
        // Clearing the pending quiz id is what keeps the screen from joining the link again on
        // return.
        assertEquals("", SplashActivity1.quiz_id)
        waitFor { screen.opponentShown() == "rileyrx" }
    }

    /** Back on the screen after the join (here once the quiz's time is up): the link is not joined again. */
    @Test
    fun aJoinedQuizLinkIsNotJoinedAgainOnReturn() {
        // The controller is kept instead of the activity so that the lifecycle can be driven again
        // below.
        val screen = Robolectric.buildActivity(TwoPlayerBattleActivity::class.java, openLink(SEEDED_QUIZ_LINK)).setup()
        waitFor { pref.opponentId == 2 }
        val joined = stubServer.state.quizzes.getValue(305)
        // Quiz 305 is replaced with a copy that keeps its users, creation and players, so only the
        // two changed arguments differ on return.
        stubServer.state.quizzes[305] = Quiz(305, true, joined.user1, joined.user2, joined.created, 0).apply { players.putAll(joined.players) }
        // Leaving and coming back runs onRestart and onResume, where a still-pending link would be
        // joined again.
        screen.pause().stop().restart().start().resume()
        // 150 rounds of idling plus 10 ms sleeps give background calls about 1.5 seconds to post
        // their results to the main thread before the check.
        repeat(150) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        // The test passes only if no showing dialog holds the message view that error dialogs use.
        assertEquals(null, ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.findViewById<View>(R.id.txtMessageAdminBlock))
    }

    @Test
    fun anExpiredQuizLinkShowsTheLinkExpiredDialog() {
        // A link is registered that resolves to quiz 302, which this test's name says has expired.
        stubServer.state.links["https://crack.app.link/old302"] = JsonObject().apply { addProperty("quiz_id", "302") }
        battle(openLink("https://crack.app.link/old302"))
        assertEquals("This quiz link has expired.", dialogMessage())
    }

    @Test
    fun aQuizLinkOpenedLoggedOutIsJoinedAfterLogIn() {
        // An empty token makes the splash send the link to the login screen.
        PrefHelper(app).authToken = ""
        val login = Robolectric.buildActivity(LoginActivity::class.java, openLink(SEEDED_QUIZ_LINK)).setup().get()
        login.findViewById<EditText>(R.id.editEmailLogin).setText("player@example.com")
        login.findViewById<EditText>(R.id.edtPasswordLogin).setText("secret123")
        login.tap(R.id.txtLogin)
        // After logging in, the app goes straight to the battle screen for the pending link.
        battle(nextScreen(login, TwoPlayerBattleActivity::class.java))
        waitFor { stubServer.state.quizzes[305]!!.user2 == 1 }
    }

    private companion object {
        /**
         * The seed resolves this link to quiz 305, which player 2 created.
         */
        const val SEEDED_QUIZ_LINK = "https://crack.app.link/rileyquiz305"
    }
}
