/*
 * Opens GameResultActivity for a quiz from playedQuiz and checks the scores shown, the Instagram
 * share with its reward, and Play Again. setUp also calls forgetFileProviderRoots, because the
 * share sends its image through the app's file provider. The reward is paid when the screen
 * returns from the share, so the test steps the controller through pause, stop, restart and
 * resume, then reads the server's share count and the pills.
 */
package com.galsavik.crack.result

import android.content.Intent
import android.net.Uri
import android.view.View
import com.galsavik.crack.R
import com.galsavik.crack.app
import com.galsavik.crack.latestToastText
import com.galsavik.crack.logIn
import com.galsavik.crack.main.view.WinLosseactivity.GameResultActivity
import com.galsavik.crack.main.view.categoryChooseActivities.CategorySpinActivity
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
class GameResultActivityTest {
    @Before
    fun setUp() {
        stubServer.reset()
        logIn()
        forgetFileProviderRoots()
    }

    /** Opens the result of [quizId] as LoseActivity does. */
    private fun open(quizId: Int) = Robolectric.buildActivity(GameResultActivity::class.java,
        Intent(app, GameResultActivity::class.java).putExtra("quizId", quizId)).setup()

    @Test
    fun showsTheScoresAndPaysForASharedResult() {
        PrefHelper(app).gametype = "Battle"
        val screen = open(playedQuiz(double = true, points = 30))
        val result = screen.get()
        // The opponent has not played yet, so their score reads Awaiting...; the wait also covers
        // the result loading from the server.
        waitFor { result.findViewById<RegularTextView>(R.id.tvSecondPlyrScore).text.toString() == "Awaiting..." }
        assertEquals("30", result.findViewById<RegularTextView>(R.id.tvFirstPlyrScore).text.toString())

        result.findViewById<View>(R.id.cardInsta).performClick()
        var share: Intent? = null
        // The also block keeps the started intent, since nextStartedActivity pops it and a second
        // read would find none.
        waitFor { shadowOf(result).nextStartedActivity?.also { share = it } != null }
        assertEquals("com.instagram.android", share!!.`package`)
        assertTrue(share!!.getStringExtra("sms_body")!!.startsWith("I just Scored 30 "))
        // The image goes out as a content uri under the app's own provider authority.
        assertEquals("com.galsavik.crack.provider", share!!.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!.authority)

        // The full background cycle plays the return from Instagram, and that return is what
        // grants the reward.
        screen.pause().stop().restart().resume()
        waitFor { stubServer.state.shares[shareKey("S")] == 1 }
        // The share earns 250 pills, so the total is 250 higher than before the share.
        assertEquals(1250, me.pills)
        assertEquals("You have earned 250 pills.", latestToastText())
    }

    @Test
    fun playAgainMakesYourTurnABattleAndSpinsAgain() {
        // YourTurn with an empty category list: Play Again must turn the game into a Battle and
        // add the quiz's category, Cardiology, to the list.
        val pref = PrefHelper(app).apply { gametype = "YourTurn"; listCategory = "" }
        val result = open(playedQuiz(double = true)).get()
        result.findViewById<View>(R.id.txtPlayAgainGame).performClick()
        var next: Intent? = null
        waitFor { shadowOf(result).nextStartedActivity?.also { next = it } != null }
        assertEquals(CategorySpinActivity::class.java.name, next!!.component!!.className)
        assertEquals("Battle", pref.gametype)
        assertTrue(pref.listCategory.contains("Cardiology"))
        assertTrue(result.isFinishing)
    }
}
