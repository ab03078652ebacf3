/*
 * Follows a won notification from the win screen to the two-player result screen and checks what
 * carries over between them. The test seeds a finished two-player quiz and an unread notice on the
 * stub server. It opens WinActivity with the extras the inbox sends and taps continue. It then
 * builds GameResultActivity from the very intent that tap started, so any dropped extra shows up
 * as a missing score or name. Opening the result also has to mark that quiz's notice as read.
 */
package com.galsavik.crack.result

import android.content.Intent
import android.view.View
import com.galsavik.crack.R
import com.galsavik.crack.app
import com.galsavik.crack.logIn
import com.galsavik.crack.main.view.WinLosseactivity.GameResultActivity
import com.galsavik.crack.main.view.WinLosseactivity.WinActivity
import com.galsavik.crack.me
import com.galsavik.crack.stubServer
import com.galsavik.crack.utils.PrefHelper
import com.galsavik.crack.utils.viewUtils.RegularTextView
import com.galsavik.crack.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WinActivityTest {
    @Before
    fun setUp() {
        stubServer.reset()
        logIn()
    }

    @Test
    fun aWonNotificationLeadsToTheResultOfThatQuiz() {
        // Both players have finished and the score is 40 to 20, so the seeded player has won.
        val quizId = playedQuiz(double = true, points = 40, rivalPoints = 20, rivalDone = true)
        stubServer.state.notify(me.user_id, 2, "W", quizId, "You won!", "40 : 20 against rileyrx.")
        // The game type comes from preferences, not from the intent, so it is set here as a battle
        // would leave it.
        PrefHelper(app).gametype = "Battle"
        // As the inbox and the notification open it.
        val win = Robolectric.buildActivity(WinActivity::class.java, Intent(app, WinActivity::class.java)
            .putExtra("quizId", quizId).putExtra("source", "notiSource").putExtra("opponentId", 2)
            .putExtra("profilePic", "").putExtra("opponentName", "rileyrx")).setup().get()
        win.findViewById<View>(R.id.txtContinue).performClick()
        val next = shadowOf(win).nextStartedActivity
        assertEquals(GameResultActivity::class.java.name, next.component!!.className)
        assertEquals(listOf(quizId, 2), listOf(next.getIntExtra("quizId", 0), next.getIntExtra("opponentId", 0)))
        // The source, opponent name and empty picture are passed on unchanged.
        assertEquals(listOf("notiSource", "rileyrx", ""), listOf("source", "opponentName", "profilePic").map { next.getStringExtra(it) })

        val result = Robolectric.buildActivity(GameResultActivity::class.java, next).setup().get()
        fun text(id: Int) = result.findViewById<RegularTextView>(id).text.toString()
        // The rival's score arrives from the server after setup, so the test waits for it before
        // reading the other fields.
        waitFor { text(R.id.tvSecondPlyrScore) == "20" }
        assertEquals(listOf("40", "rileyrx"), listOf(text(R.id.tvFirstPlyrScore), text(R.id.txtsecondPlyrName)))
        // There must be exactly one notice for this quiz, and opening its result has to leave it
        // read.
        assertTrue(stubServer.state.notices.single { it.quiz_id == quizId }.read)
    }
}
