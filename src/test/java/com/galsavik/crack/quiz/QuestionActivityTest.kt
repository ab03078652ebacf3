/*
 * Plays QuestionActivity against the stub server through the shared helpers newQuiz, play, answer,
 * next and pass, and checks the screens it starts and the results it handles. Robolectric only
 * records the started screens, so tests build them from the recorded intent when needed and hand
 * their result codes back with receiveResult: 2 after an answer or free rewards, 3 after a
 * finished level. The question clock follows the main looper, which setUp pins by making frames
 * take no time, and pass() moves it. Dialogs are read through ShadowDialog's latest one, and the
 * touch lock through the window flags.
 */
package com.galsavik.crack.quiz

import android.content.Intent
import android.view.View
import android.view.WindowManager
import com.galsavik.crack.R
import com.galsavik.crack.latestToastText
import com.galsavik.crack.logIn
import com.galsavik.crack.main.view.QuestionAnswerActivity.AnswerActivity
import com.galsavik.crack.main.view.QuestionAnswerActivity.CongratulationActivity
import com.galsavik.crack.main.view.QuestionAnswerActivity.QuestionActivity
import com.galsavik.crack.main.view.ShareActivity
import com.galsavik.crack.main.view.WaitingPlayerActivity
import com.galsavik.crack.main.view.WinLosseactivity.LoseActivity
import com.galsavik.crack.main.view.categoryChooseActivities.CategorySpinActivity
import com.galsavik.crack.main.view.mainActivities.FreeRewardsActivity
import com.galsavik.crack.me
import com.galsavik.crack.stubServer
import com.galsavik.crack.utils.PrefHelper
import com.galsavik.crack.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import com.squareup.picasso.PicassoProvider
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class QuestionActivityTest {
    @Before
    fun setUp() {
        stubServer.reset()
        logIn()
        // Set up by hand because Robolectric starts no content providers, and the screen loads
        // images through Picasso.
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        // Drawn frames take no time, so the question's clock moves only as pass() moves it.
        ShadowChoreographer.setFrameDelay(Duration.ZERO)
    }

    /**
     * True only while the latest dialog is showing and holds the second-chance button, which marks
     * it as the incorrect-answer dialog; no dialog, or any other one, gives false.
     */
    private fun QuestionActivity.incorrectShown() = ShadowDialog.getLatestDialog()?.let { it.isShowing && it.findViewById<View>(R.id.txtSecondChanceQue) != null } == true

    /**
     * Clicks a view in whatever dialog was shown last; it throws if there is no dialog or the id
     * is not in it.
     */
    private fun tapInDialog(id: Int) = ShadowDialog.getLatestDialog().findViewById<View>(id).performClick()

    /**
     * The screen blocks taps by setting FLAG_NOT_TOUCHABLE on its window, so the lock is read from
     * the layout flags.
     */
    private fun QuestionActivity.touchLocked() = window.attributes.flags and WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE != 0

    /** Two right answers through AnswerActivity, the level's end, and the next level from CongratulationActivity. */
    @Test
    fun aLevelIsPlayedAndTheNextOneLoads() {
        val quizId = newQuiz()
        val q = play(quizId)
        assertEquals("Level 1", q.text(R.id.txtLevelQue))
        val first = q.shown()
        q.answer(right = true)
        val toAnswer = q.next()
        assertEquals(AnswerActivity::class.java.name, toAnswer.intent.component!!.className)
        assertEquals(1, toAnswer.intent.getIntExtra("correct", 0))
        // The extra counts from 0 while the seed's answer counts from 1, so an answer of 3 travels
        // as 2.
        assertEquals(first.answer - 1, toAnswer.intent.getIntExtra("correctOption", -1))
        assertEquals("10", toAnswer.intent.getStringExtra("points"))
        // The server has recorded the answer as correct before AnswerActivity is even opened.
        assertTrue(stubServer.state.quizzes[quizId]!!.players[me.user_id]!!.answers[first.question_id]!!.correct)

        val answer = Robolectric.buildActivity(AnswerActivity::class.java, toAnswer.intent).setup().get()
        assertEquals(first.question, answer.text(R.id.txtQue))
        answer.findViewById<View>(R.id.txtShareQuest).performClick()
        val share = answer.next().intent
        assertEquals(ShareActivity::class.java.name, share.component!!.className)
        assertTrue(share.getStringExtra("shareContent")!!.startsWith(first.question))
        answer.findViewById<View>(R.id.txtNextQuest).performClick()
        // Next closes AnswerActivity with code 2, and passing that result to q is what moves it on
        // to question 2.
        assertEquals(2, shadowOf(answer).resultCode)
        shadowOf(q).receiveResult(toAnswer.intent, 2, shadowOf(answer).resultIntent)

        assertEquals("Question 2/2", q.text(R.id.txtQueNo))
        q.answer(right = true)
        val secondAnswer = q.next()
        shadowOf(q).receiveResult(secondAnswer.intent, 2, Intent().putExtra("correct", 3))
        // With both questions of the level answered, q's next start is CongratulationActivity,
        // with 20 points at 10 per right answer.
        val toCongratulation = q.next()
        assertEquals(CongratulationActivity::class.java.name, toCongratulation.intent.component!!.className)
        assertEquals("20", toCongratulation.intent.getStringExtra("points"))

        val congratulation = Robolectric.buildActivity(CongratulationActivity::class.java, toCongratulation.intent).setup().get()
        assertEquals("Level 1", congratulation.text(R.id.txtLevelCong))
        congratulation.findViewById<View>(R.id.txtConCongrats).performClick()
        assertEquals(3, shadowOf(congratulation).resultCode)
        shadowOf(q).receiveResult(toCongratulation.intent, 3, shadowOf(congratulation).resultIntent)
        // Both the label and the seed question shown must reach level 2; they reload from the
        // server, hence the wait.
        waitFor { q.text(R.id.txtLevelQue) == "Level 2" && q.shown().level_no == 2 }
    }

    /** The last level's end: the category is done, another may be spun or the game ended. */
    @Test
    fun theLastLevelsEndOffersARespin() {
        // Level 3 is played as the last level, so finishing it marks the whole category complete.
        val q = play(newQuiz(), level = 3)
        repeat(2) {
            q.answer(right = true)
            val toAnswer = q.next()
            // The correct extra is 2 on the first pass and 3 on the second (it + 2).
            shadowOf(q).receiveResult(toAnswer.intent, 2, Intent().putExtra("correct", it + 2))
        }
        val toCongratulation = q.next()
        assertEquals("AllLevelComplete", toCongratulation.intent.getStringExtra("source"))
        val congratulation = Robolectric.buildActivity(CongratulationActivity::class.java, toCongratulation.intent).setup().get()
        waitFor { congratulation.text(R.id.txtConCongrats) == "End Game" }
        assertEquals(View.VISIBLE, congratulation.findViewById<View>(R.id.txtRespin).visibility)
        congratulation.findViewById<View>(R.id.txtRespin).performClick()
        val spin = congratulation.next().intent
        assertEquals(CategorySpinActivity::class.java.name, spin.component!!.className)
        assertEquals("Congratulations", spin.getStringExtra("source"))
        // With the respin start already popped, End Game on the same screen leads to LoseActivity.
        congratulation.findViewById<View>(R.id.txtConCongrats).performClick()
        assertEquals(LoseActivity::class.java.name, congratulation.next().intent.component!!.className)
    }

    /** A wrong answer: free rewards and back, pills for a second chance, the next question, then the run in this category ends. */
    @Test
    fun aWrongAnswerGetsASecondChance() {
        val q = play(newQuiz())
        q.answer(right = false)
        waitFor { q.incorrectShown() }
        tapInDialog(R.id.txtFreeRewardsQue)
        val rewards = q.next()
        assertEquals(FreeRewardsActivity::class.java.name, rewards.intent.component!!.className)
        assertEquals("incorrect", rewards.intent.getStringExtra("source"))
        // Coming back from FreeRewardsActivity with code 2 and the time extra it was given brings
        // the incorrect-answer dialog back.
        shadowOf(q).receiveResult(rewards.intent, 2, Intent().putExtra("time", rewards.intent.getLongExtra("time", 0)))
        assertTrue(q.incorrectShown())
        tapInDialog(R.id.txtSecondChanceQue)
        waitFor { q.text(R.id.txtQueNo) == "Question 2/2" }
        // The second chance is paid for in pills, and the server has taken them by the time
        // question 2 is up.
        assertEquals(900, me.pills)
        q.answer(right = true)
        val toAnswer = q.next()
        assertEquals("secondChance", toAnswer.intent.getStringExtra("secondChance"))
        val answer = Robolectric.buildActivity(AnswerActivity::class.java, toAnswer.intent).setup().get()
        answer.findViewById<View>(R.id.txtNextQuest).performClick()
        // After a second chance, Next ends the run in this category and opens the spin screen
        // instead of going back to q.
        assertEquals(CategorySpinActivity::class.java.name, answer.next().intent.component!!.className)
    }

    /** The clock runs out: the answer counts as wrong, and ending the solo game opens the lose screen. */
    @Test
    fun anAnswerOutOfTimeIsWrong() {
        val quizId = newQuiz()
        val q = play(quizId)
        val question = q.shown()
        // 31,000 ms is one second past the 30 s shown as 00:30, so the clock has run out.
        pass(31000)
        waitFor { q.incorrectShown() }
        val given = stubServer.state.quizzes[quizId]!!.players[me.user_id]!!.answers[question.question_id]!!
        // The timeout is sent as answer 0, a number no option button has, and is marked not
        // correct.
        assertEquals(0, given.answer)
        assertFalse(given.correct)
        tapInDialog(R.id.txtEndGameQue)
        assertEquals(LoseActivity::class.java.name, q.next().intent.component!!.className)
    }

    /** In a battle a wrong answer ends the player's turn: their part is done and the opponent is awaited. */
    @Test
    fun aBattleTurnEndsInTheWaitingScreen() {
        // double = true sets gametype to Battle and adds user 2 as the opponent, which changes
        // where ending the game leads.
        val quizId = newQuiz(double = true)
        val q = play(quizId)
        q.answer(right = false)
        waitFor { q.incorrectShown() }
        tapInDialog(R.id.txtEndGameQue)
        assertEquals(WaitingPlayerActivity::class.java.name, q.next().intent.component!!.className)
        // completed = 1 marks this player's part of the battle as done on the server.
        assertEquals(1, stubServer.state.quizzes[quizId]!!.players[me.user_id]!!.completed)
    }

    /** MM:SS while the question runs, touches locked for its last 1.5 s, the lock lifted by the next question's clock. */
    @Test
    fun theClockCountsDownAndLocksTouchesAtTheEnd() {
        val q = play(newQuiz())
        assertEquals("00:30", q.text(R.id.txtTimeQue))
        // After 28 s, 2 s are left and touches are still open; at 1 s left the lock is on, inside
        // the last 1.5 s.
        pass(28000)
        assertEquals("00:02", q.text(R.id.txtTimeQue))
        assertFalse(q.touchLocked())
        pass(1000)
        assertEquals("00:01", q.text(R.id.txtTimeQue))
        assertTrue(q.touchLocked())
        assertFalse(q.incorrectShown())
        // The last second runs out here, and only then does the incorrect-answer dialog appear.
        pass(1000)
        waitFor { q.incorrectShown() }
        tapInDialog(R.id.txtSecondChanceQue)
        waitFor { q.text(R.id.txtQueNo) == "Question 2/2" }
        // The next question's clock starts again at 30 s and lifts the lock left by the one
        // before.
        assertFalse(q.touchLocked())
        assertEquals("00:30", q.text(R.id.txtTimeQue))
    }

    /** Fifty-fifty hides the two wrong options half_answer names; the time stop puts 24 hours on the clock, shown as HH:MM:SS. */
    @Test
    fun fiftyFiftyAndTimeStop() {
        val q = play(newQuiz())
        // half_answer lists option numbers from 1, separated by commas; "2,4" maps to txtOption2
        // and txtOption4.
        val hidden = q.shown().half_answer.split(",").map { optionIds[it.toInt() - 1] }
        q.findViewById<View>(R.id.relFiftyQue).performClick()
        waitFor { me.fifty_fifty == 1 && hidden.all { q.findViewById<View>(it).visibility == View.INVISIBLE } }
        assertEquals(2, optionIds.count { q.findViewById<View>(it).visibility == View.VISIBLE })
        q.findViewById<View>(R.id.relTimeQue).performClick()
        // isRunning24Hrs is waited on because the time stop takes effect only after the server
        // reply; the clock shows hours from then on.
        waitFor { q.isRunning24Hrs }
        // The 24 hours are added to the 30 s left, giving 24:00:30 and then 24:00:29 one second
        // later.
        assertEquals("24:00:30", q.text(R.id.txtTimeQue))
        pass(1000)
        assertEquals("24:00:29", q.text(R.id.txtTimeQue))
        assertEquals(1, me.time_stop)
    }

    @Test
    fun noFiftyFiftyLeft() {
        // With none left, the tap must show the toast, keep all four options visible and leave the
        // button enabled.
        me.fifty_fifty = 0
        val q = play(newQuiz())
        q.findViewById<View>(R.id.relFiftyQue).performClick()
        waitFor { latestToastText() == "You don't have enough fifty fifty. Buy fifty fifty to continue playing" }
        assertEquals(4, optionIds.count { q.findViewById<View>(it).visibility == View.VISIBLE })
        assertTrue(q.findViewById<View>(R.id.relFiftyQue).isEnabled)
    }
}
