/*
 * Drives LoseActivity for a quiz from playedQuiz. On setup it completes the quiz on the server,
 * counts a review request and shows the review dialog. Game Over then shows a dialog with
 * android.R.id.closeButton, and only closing that dialog starts GameResultActivity. Further tests
 * cover an unreachable server at game over and an IQ map percentage that falls between two level
 * bands, with the stored level left as it is.
 */
package com.galsavik.crack.result

import android.content.Intent
import android.view.View
import com.galsavik.crack.R
import com.galsavik.crack.app
import com.galsavik.crack.logIn
import com.galsavik.crack.main.view.WinLosseactivity.GameResultActivity
import com.galsavik.crack.main.view.WinLosseactivity.LoseActivity
import com.galsavik.crack.latestToastText
import com.galsavik.crack.me
import com.galsavik.crack.quiz.iqMapAnswering
import com.galsavik.crack.stubServer
import com.galsavik.crack.utils.PrefHelper
import com.galsavik.crack.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LoseActivityTest {
    @Before
    fun setUp() {
        stubServer.reset()
        logIn()
        playableSounds()
    }

    @Test
    fun gameOverCompletesTheQuizAsksForAReviewAndShowsTheResultAfterTheAd() {
        val quizId = playedQuiz()
        val pref = PrefHelper(app).apply { gametype = "Solo"; iqPercent = "Student I" }
        val lose = Robolectric.buildActivity(LoseActivity::class.java,
            Intent(app, LoseActivity::class.java).putExtra("quizId", quizId)).setup().get()
        // The review dialog appears only after the completion call returns, so the completed flag
        // and reviewCount are checked once it is up.
        waitFor { shownDialogWith(R.id.imgCloseReview) != null }
        assertEquals(1, stubServer.state.quizzes.getValue(quizId).players.getValue(me.user_id).completed)
        assertEquals(1, pref.reviewCount)
        shownDialogWith(R.id.imgCloseReview)!!.findViewById<View>(R.id.imgCloseReview).performClick()

        lose.findViewById<View>(R.id.txtGameOver).performClick()
        waitFor { shownDialogWith(android.R.id.closeButton) != null }
        // While the closeButton dialog is up nothing has been started; the result screen waits for
        // it to be closed.
        assertEquals(null, shadowOf(lose).peekNextStartedActivity())
        shownDialogWith(android.R.id.closeButton)!!.findViewById<View>(android.R.id.closeButton).performClick()
        var next: Intent? = null
        // The also block keeps the popped intent for the asserts below it.
        waitFor { shadowOf(lose).nextStartedActivity?.also { next = it } != null }
        assertEquals(GameResultActivity::class.java.name, next!!.component!!.className)
        assertEquals(quizId, next!!.getIntExtra("quizId", 0))
    }

    /** Game over with the server out of reach: the failed completion call leaves the screen usable. */
    @Test
    fun anUnreachableServerAtGameOverHidesTheProgress() {
        val quizId = playedQuiz()
        stubServer
        // Points the API at an unreachable local address, so the completion call fails with a
        // connection error.
        System.setProperty("crack.api.url", "http://127.0.0.1:9/")
        try {
            val lose = Robolectric.buildActivity(LoseActivity::class.java,
                Intent(app, LoseActivity::class.java).putExtra("quizId", quizId)).setup().get()
            waitFor { latestToastText() == "Please check your internet connection and try again." }
            // mDialog is the progress dialog shown during the completion call; after the failure
            // it must be hidden, or the screen stays blocked.
            assertFalse(lose.pref.mDialog!!.isShowing)
        } finally {
            // Restored in finally, so a failing wait does not leave later tests pointed at the
            // unreachable address.
            System.setProperty("crack.api.url", stubServer.apiUrl)
        }
    }

    /** A percentage between two bands (50.5) is the lower level; the same as stored, so the result comes next. */
    @Test
    fun aPercentageBetweenTheBandsKeepsTheStoredLevel() {
        val quizId = playedQuiz()
        // Student III is the level 50.5 maps to, so the level is unchanged and game over still
        // leads to GameResultActivity.
        PrefHelper(app).apply { gametype = "Solo"; iqPercent = "Student III" }
        iqMapAnswering(50.5f) {
            val lose = Robolectric.buildActivity(LoseActivity::class.java,
                Intent(app, LoseActivity::class.java).putExtra("quizId", quizId)).setup().get()
            waitFor { shownDialogWith(R.id.imgCloseReview) != null }
            shownDialogWith(R.id.imgCloseReview)!!.findViewById<View>(R.id.imgCloseReview).performClick()
            lose.findViewById<View>(R.id.txtGameOver).performClick()
            waitFor { shownDialogWith(android.R.id.closeButton) != null }
            shownDialogWith(android.R.id.closeButton)!!.findViewById<View>(android.R.id.closeButton).performClick()
            var next: Intent? = null
            waitFor { shadowOf(lose).nextStartedActivity?.also { next = it } != null }
            assertEquals(GameResultActivity::class.java.name, next!!.component!!.className)
        }
    }
}
