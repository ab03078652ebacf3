package com.galsavik.crack.leaderboard

import android.net.ConnectivityManager
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galsavik.crack.R
import com.galsavik.crack.account.next
import com.galsavik.crack.account.nextIntent
import com.galsavik.crack.account.tap
import com.galsavik.crack.app
import com.galsavik.crack.latestToastText
import com.galsavik.crack.logIn
import com.galsavik.crack.main.view.ShareActivity
import com.galsavik.crack.main.view.mainActivities.DashboardActivity
import com.galsavik.crack.main.view.mainActivities.LeaderBoardActivity
import com.galsavik.crack.me
import com.galsavik.crack.store.noPlayStore
import com.galsavik.crack.stubServer
import com.galsavik.crack.utils.PrefHelper
import com.galsavik.crack.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File
import java.time.Duration
import java.time.LocalDate
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.temporal.TemporalAdjusters
import java.time.temporal.WeekFields
import java.util.Locale

/** The dashboard, once it has logged into PlayFab (the session ticket the leaderboard needs). */
fun dashboard(): DashboardActivity {
    noPlayStore()
    val dashboard = Robolectric.buildActivity(DashboardActivity::class.java).setup().get()
    waitFor { PrefHelper(app).sessionTicket.isNotEmpty() }
    return dashboard
}

@RunWith(RobolectricTestRunner::class)
// A taller screen than the default, so the list shows every row.
@Config(qualifiers = "h800dp")
class LeaderBoardActivityTest {
    @Before
    fun setUp() {
        stubServer.reset()
        logIn()
    }

    private fun openFromDashboard(): LeaderBoardActivity =
        dashboard().apply { tap(R.id.txtLeaderBoardDashboard) }.next()

    /** Each row as "name points", once the list shows them all. */
    private fun LeaderBoardActivity.rows(): List<String>? {
        val list = findViewById<RecyclerView>(R.id.rvLeaderBoard)
        val count = list.adapter?.itemCount ?: return null
        return (0 until count).map { n ->
            val row = list.findViewHolderForAdapterPosition(n)?.itemView ?: return null
            listOf(R.id.txtUserName, R.id.txtUserPoints).joinToString(" ") { row.findViewById<TextView>(it).text.toString() }
        }
    }

    private fun LeaderBoardActivity.myPoints() = findViewById<TextView>(R.id.txtLeaderbrdScore).text.toString()

    @Test
    fun friendsThenWorldInBoardOrderThenShareForPills() {
        me.friends.clear()
        val board = openFromDashboard()
        waitFor { board.rows() == listOf("patplayer 120") }
        assertEquals("My Points : 120", board.myPoints())
        board.tap(R.id.txtWorld)
        // The server lists the player first; the board puts the rival (340 points) at position 0.
        waitFor { board.rows() == listOf("rileyrx 340", "patplayer 120") }
        board.tap(R.id.txtSharePillsLeader)
        val share = board.nextIntent(ShareActivity::class.java)
        assertEquals(listOf("through weekly ranking", "screenshot"), listOf("event", "source").map { share.getStringExtra(it) })
        assertEquals(500, share.getIntExtra("earning", 0))
        assertTrue(File(share.getStringExtra("uri")!!).length() > 0)
    }

    @Test
    fun aPlayerNotOnTheBoardShowsOnceWithNoPoints() {
        // A new week: no one has a value for the statistic yet, so the board is empty.
        stubServer.state.users.forEach { it.points = 0 }
        val board = openFromDashboard()
        waitFor { board.rows() == listOf("patplayer 0") }
        assertEquals("My Points : 0", board.myPoints())
    }

    @Test
    fun theFriendsTabAgainShowsThePlayerWhoLeftTheBoard() {
        me.friends.clear()
        val board = openFromDashboard()
        waitFor { board.rows() == listOf("patplayer 120") }
        me.points = 0
        board.tap(R.id.txtFriends)
        waitFor { board.rows() == listOf("patplayer 0") }
        assertEquals("My Points : 0", board.myPoints())
    }

    @Test
    fun aTabTappedOfflineLeavesTheScreenUsable() {
        val board = openFromDashboard()
        waitFor { board.rows() != null }
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        board.tap(R.id.txtWorld)
        assertEquals("Please check your internet connection and try again.", latestToastText())
        assertFalse(board.pref.mDialog!!.isShowing)
    }

    @Test
    fun countdownRunsWhereTheLanguageIsNotEnglish() {
        val locale = Locale.getDefault()
        Locale.setDefault(Locale.GERMANY)
        try {
            val board = Robolectric.buildActivity(LeaderBoardActivity::class.java).setup().get()
            waitFor { board.currentRunningTime > 0 }
        } finally {
            Locale.setDefault(locale)
        }
    }

    @Test
    fun countdownRunsToTheStartOfNextWeek() {
        val board = Robolectric.buildActivity(LeaderBoardActivity::class.java).setup().get()
        waitFor { board.currentRunningTime > 0 }
        val weekStart = LocalDate.now().with(TemporalAdjusters.previousOrSame(WeekFields.of(Locale.getDefault()).firstDayOfWeek))
        val left = Duration.between(ZonedDateTime.now(), weekStart.plusWeeks(1).atStartOfDay(ZoneId.systemDefault())).toMinutes()
        val (d, h, m) = listOf(R.id.txtDayLeaderbrd, R.id.txtHourLeaderbrd, R.id.txtMinLeaderbrd)
            .map { board.findViewById<TextView>(it).text.toString().filter(Char::isDigit).toLong() }
        assertEquals(left.toDouble(), (d * 1440 + h * 60 + m).toDouble(), 1.0)
    }
}
