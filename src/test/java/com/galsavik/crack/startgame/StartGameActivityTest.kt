/*
 * Robolectric tests of StartGameActivity against the stub server's seed, covering the category
 * cache, the turn and ongoing lists, the solo path and how a turn's time left is shown. Each test
 * opens the screen as the dashboard does, waits for list rows with the row helper, and follows the
 * intent the screen fires with nextScreen. Some tests change the seed before opening, such as
 * picking a category or marking a failure, to reach a branch. The time zone and locale tests
 * change JVM-wide defaults and restore them in finally, so later tests are not affected.
 */
package com.galsavik.crack.startgame

import android.content.Intent
import com.galsavik.crack.R
import com.galsavik.crack.app
import com.galsavik.crack.logIn
import com.galsavik.crack.main.view.DrugiqCongratulationActivity
import com.galsavik.crack.main.view.GameActivities.SoloActivity
import com.galsavik.crack.main.view.GameActivities.TwoPlayerBattleActivity
import com.galsavik.crack.main.view.categoryChooseActivities.CategorySpinActivity
import com.galsavik.crack.main.view.mainActivities.StartGameActivity
import com.galsavik.crack.stubServer
import com.galsavik.crack.waitFor
import org.json.JSONArray
import org.json.JSONObject
import com.galsavik.crack.latestToastText
import com.galsavik.crack.me
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.util.Locale
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class StartGameActivityTest {

    @Before
    fun setUp() {
        stubServer.reset()
        logIn()
    }

    /** Opens the screen as the dashboard's Play does. */
    private fun open() = Robolectric.buildActivity(
        StartGameActivity::class.java,
        Intent(app, StartGameActivity::class.java).putExtra("fromSource", "Dashboard")
    ).setup().get()

    @Test
    fun cachesTheCategoriesListsTheTurnsAndOpensOne() {
        val screen = open()
        val turn = screen.row(R.id.rvTurn, 0)
        // The seed's seven categories are cached as two JSON arrays, names and images, of the same
        // length.
        assertEquals(7, JSONArray(pref.listCategory).length())
        assertEquals(7, JSONArray(pref.listImage).length())
        assertEquals("rileyrx", turn.text(R.id.txtTurnName))
        turn.performClick()
        val battle = nextScreen(screen, TwoPlayerBattleActivity::class.java)
        // Opening a turn passes its quiz and the opponent's full name on, while the username goes
        // to the preferences.
        assertEquals(301, battle.getIntExtra("quizId", 0))
        assertEquals("Riley Rival", battle.getStringExtra("playername"))
        assertEquals("YourTurn", pref.gametype)
        assertEquals("rileyrx", pref.opponentName)
    }

    @Test
    fun anOngoingQuizResumesAtItsLevel() {
        // The seed's solo quiz of the player's (303), left at level 2 of Cardiology.
        val screen = open()
        waitFor { screen.listOnGoing.isNotEmpty() } // the first load is through
        // Ongoing quizzes sit behind their own tab, so it is opened before row 0 of that list is
        // read.
        screen.tap(R.id.txtOnGoing)
        screen.row(R.id.rvOnGoing, 0).performClick()
        val drugIq = nextScreen(screen, DrugiqCongratulationActivity::class.java)
        assertEquals("soloOnGoing", drugIq.getStringExtra("source"))
        assertEquals(303, drugIq.getIntExtra("quizId", 0))
        // In the seed, category id 1 is Cardiology, the category of the solo quiz 303.
        assertEquals(1, drugIq.getIntExtra("catID", 0))
        assertEquals("Cardiology", drugIq.getStringExtra("cat"))
        assertEquals(2, drugIq.getIntExtra("currentLevel", 0))
        // The ongoing quiz travels as JSON, and its first level entry is level 2 with two
        // questions.
        val level = JSONObject(drugIq.getStringExtra("OngoingQuestion")!!).getJSONArray("levels").getJSONObject(0)
        assertEquals(2, level.getInt("level_no"))
        assertEquals(2, level.getJSONArray("questList").length())
        assertEquals("Solo", pref.gametype)
    }

    @Test
    fun aQuizNotBegunOpensWithoutLeavingTheSpinner() {
        // The player's turn in the seed's challenge 301 has its category but no level yet.
        stubServer.state.quizzes[301]!!.players[me.user_id]!!.pick(2)
        val screen = open()
        waitFor { screen.listOnGoing.isNotEmpty() }
        screen.tap(R.id.txtOnGoing)
        screen.row(R.id.rvOnGoing, 0).performClick()
        assertEquals(301, nextScreen(screen, DrugiqCongratulationActivity::class.java).getIntExtra("quizId", 0))
        // The screen's progress dialog must be dismissed once the next screen is started, or it
        // would stay over the spinner.
        assertFalse(screen.pref.mDialog!!.isShowing)
    }

    @Test
    fun aRefusedCategoryCheckHidesTheSpinner() {
        // The solo quiz 303 has a wrong answer at its level, so it goes to the category check.
        val mine = stubServer.state.quizzes[303]!!.players[me.user_id]!!
        // The failure sends the open through the category check instead of straight to the quiz.
        mine.failed = true
        val screen = open()
        waitFor { screen.listOnGoing.isNotEmpty() }
        screen.tap(R.id.txtOnGoing)
        screen.row(R.id.rvOnGoing, 0).performClick()
        // Once the level's questions are served, the quiz is gone before the check asks for it.
        val end = System.currentTimeMillis() + 10000
        // served is polled for up to 10 seconds under the server's lock, because the server thread
        // fills it.
        while (synchronized(stubServer) { mine.served.isEmpty() } && System.currentTimeMillis() < end) Thread.sleep(10)
        // The removal also runs under the lock, so it cannot race a request the server is in the
        // middle of.
        synchronized(stubServer) { stubServer.state.quizzes.remove(303) }
        // The server's "Quiz not found." answer to the check comes back as a toast.
        waitFor { latestToastText() == "Quiz not found." }
        assertFalse(screen.pref.mDialog!!.isShowing)
    }

    @Test
    fun noCategoriesLeaveTheScreenUsable() {
        (stubServer.state.categories as MutableList).clear()
        val screen = open()
        // Even with an empty category list, the progress dialog has to close.
        waitFor { !screen.pref.mDialog!!.isShowing }
    }

    @Test
    fun soloLeadsToTheWheel() {
        val screen = open()
        screen.tap(R.id.txtSolo)
        val solo = Robolectric.buildActivity(SoloActivity::class.java, nextScreen(screen, SoloActivity::class.java)).setup().get()
        assertEquals("Solo", pref.gametype)
        solo.tap(R.id.txtStartGame)
        // A solo start gives the wheel no extras at all, where a battle passes quizId.
        assertNull(nextScreen(solo, CategorySpinActivity::class.java).extras)
    }

    @Test
    fun turnDaysCountFromTheServersUtcTime() {
        val zone = TimeZone.getDefault()
        try {
            // A device 10 hours behind UTC; the server's stamps (UTC, 'Z') were taken before the zone changed.
            TimeZone.setDefault(TimeZone.getTimeZone("Pacific/Honolulu"))
            // Once the zone is changed, the screen has to treat the server's stamps as UTC;
            // reading them as local time would shift the count by 10 hours.
            val turn = open().row(R.id.rvTurn, 0)
            // 301: started 5 hours ago, 72 hours to play, so 67 hours left: 2 whole days, plus 1.
            assertEquals("rileyrx", turn.text(R.id.txtTurnName))
            // The trailing space is part of the label's text, and the expected result is the same
            // one UTC gives.
            assertEquals("3 Days ", turn.text(R.id.txtTurnTime))
        } finally {
            // The default time zone is shared by the whole JVM, so it is restored even when an
            // assert fails.
            TimeZone.setDefault(zone)
        }
    }

    @Test
    fun turnsShowOnADeviceWhoseDigitsAreArabic() {
        val locale = Locale.getDefault()
        try {
            // Under Egyptian Arabic, default-locale number formatting can give Arabic-Indic
            // digits, yet the label must still read a Latin 3.
            Locale.setDefault(Locale("ar", "EG"))
            val turn = open().row(R.id.rvTurn, 0)
            assertEquals("rileyrx", turn.text(R.id.txtTurnName))
            assertEquals("3 Days ", turn.text(R.id.txtTurnTime))
        } finally {
            // The locale is JVM-wide too and is put back even if an assert fails.
            Locale.setDefault(locale)
        }
    }
}
