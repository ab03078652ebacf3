package com.galsavik.crack.notification

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.galsavik.crack.R
import com.galsavik.crack.account.dialogText
import com.galsavik.crack.account.nextIntent
import com.galsavik.crack.logIn
import com.galsavik.crack.main.view.GameActivities.TwoPlayerBattleActivity
import com.galsavik.crack.main.view.WinLosseactivity.WinActivity
import com.galsavik.crack.main.view.mainActivities.DashboardActivity
import com.galsavik.crack.main.view.notification.AllNotificationActivity
import com.galsavik.crack.stubServer
import com.galsavik.crack.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class AllNotificationActivityTest {
    private val state get() = stubServer.state

    @Before
    fun setUp() {
        stubServer.reset()
        logIn()
    }

    /** Opens the inbox as the dashboard does (no extras) and waits for its [rows] rows. */
    private fun open(rows: Int) = Robolectric.buildActivity(AllNotificationActivity::class.java).setup().get().also {
        waitFor { it.row(0) != null && it.findViewById<RecyclerView>(R.id.rvNoti).adapter?.itemCount == rows }
    }

    private fun AllNotificationActivity.row(n: Int) =
        findViewById<RecyclerView>(R.id.rvNoti).findViewHolderForAdapterPosition(n)?.itemView

    @Test
    fun tappingAChallengeMarksItReadAndOpensTheBattle() {
        val inbox = open(3)
        inbox.row(0)!!.performClick()
        val battle = inbox.nextIntent(TwoPlayerBattleActivity::class.java)
        assertEquals(301, battle.getIntExtra("quizId", 0))
        assertEquals("notiSource", battle.getStringExtra("source"))
        assertEquals("YourTurn", battle.getStringExtra("gametype"))
        assertEquals("rileyrx", battle.getStringExtra("opponentName"))
        assertTrue(state.notices.first { it.notifications_id == 501 }.read)
    }

    @Test
    fun theSeededWinOpensTheWinScreenOfItsQuiz() {
        val inbox = open(3)
        inbox.row(1)!!.performClick() // 503, after the newer challenge
        val win = inbox.nextIntent(WinActivity::class.java)
        assertEquals(listOf(304, 2), listOf(win.getIntExtra("quizId", 0), win.getIntExtra("opponentId", 0)))
        assertTrue(state.notices.first { it.notifications_id == 503 }.read)
    }

    @Test
    fun aLevelItemOfAGameAlreadyStartedShowsTheDialog() {
        state.notify(1, 2, "QL", 301, "Level up", "rileyrx reached the next level.")
        state.quizzes[301]!!.players[1]!!.level = 1
        val inbox = open(4)
        inbox.row(0)!!.performClick()
        waitFor { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.txtMessageAdminBlock) != null }
        assertEquals("Game has already started!", dialogText(R.id.txtMessageAdminBlock))
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.txtOkAdminblock).performClick()
        inbox.nextIntent(DashboardActivity::class.java)
        assertTrue(inbox.isFinishing)
    }
}
