/*
 * Checks how DrugiqCongratulationActivity turns the server's IQ map percentage into a level name,
 * stores it in PrefHelper.iqPercent and picks its header by comparing that level with the stored
 * one. It also checks where Share and Continue lead. Each test resets the stub server, logs in and
 * creates a quiz with newQuiz(), so the screen has a quizId to pass on. The second test replaces
 * the get-iq-map route through iqMapAnswering, and only for the length of its block.
 */
package com.galsavik.crack.quiz

import android.content.Intent
import android.view.View
import com.galsavik.crack.R
import com.galsavik.crack.app
import com.galsavik.crack.logIn
import com.galsavik.crack.main.view.DrugiqCongratulationActivity
import com.galsavik.crack.main.view.QuestionAnswerActivity.QuestionActivity
import com.galsavik.crack.main.view.ShareActivity
import com.galsavik.crack.stubServer
import com.galsavik.crack.utils.PrefHelper
import com.galsavik.crack.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DrugiqCongratulationActivityTest {
    @Before
    fun setUp() {
        stubServer.reset()
        logIn()
    }

    /** The level from the IQ map, "increased" when it changed; Share with a screenshot, Continue to the quiz. */
    @Test
    fun showsTheDrugIqThenSharesAndContinues() {
        // The stored level differs from the one the server's map yields, so the screen must call
        // it an increase and overwrite it with Student I.
        PrefHelper(app).iqPercent = "Expert"
        val quizId = newQuiz()
        val intent = Intent(app, DrugiqCongratulationActivity::class.java).putExtra("cat", "Cardiology").putExtra("catID", 1).putExtra("quizId", quizId)
        val drugIq = Robolectric.buildActivity(DrugiqCongratulationActivity::class.java, intent).setup().get()
        // waitFor is needed because the level arrives from the server after setup() returns.
        waitFor { drugIq.text(R.id.txtDrugidName) == "Student I" }
        assertEquals(View.VISIBLE, drugIq.findViewById<View>(R.id.txtHeader).visibility)
        assertEquals("You Have Increased Your\nDrug IQ!", drugIq.text(R.id.txtIncreasedDrug))
        assertEquals("Student I", PrefHelper(app).iqPercent)

        drugIq.findViewById<View>(R.id.txtShare).performClick()
        // next() waits until the click has started an activity and then pops it, so each call sees
        // only the newest start.
        val share = drugIq.next().intent
        assertEquals(ShareActivity::class.java.name, share.component!!.className)
        assertEquals("Hey, My Current Drug IQ is  STUDENT I.Download Today and Discover your Drug IQ!", share.getStringExtra("shareContent"))
        assertEquals(500, share.getIntExtra("earning", 0))
        // The uri is only checked as non-empty; it is the screenshot taken when Share is tapped.
        assertTrue(share.getStringExtra("uri")!!.isNotEmpty())

        drugIq.findViewById<View>(R.id.txtContinue).performClick()
        val quiz = drugIq.next().intent
        assertEquals(QuestionActivity::class.java.name, quiz.component!!.className)
        assertEquals(quizId, quiz.getIntExtra("quizId", 0))
        assertEquals(1, quiz.getIntExtra("catID", 0))
        // Continue starts the quiz at level 1, passing on the catID and quizId this screen was
        // opened with.
        assertEquals(1, quiz.getIntExtra("currentLevel", 0))
    }

    /** A percentage between two bands (50.5) is the lower level, here the one already stored: not an increase. */
    @Test
    fun aPercentageBetweenTheBandsShowsTheLowerLevel() {
        // The stored level is already the one 50.5 maps to, so the header must not claim an
        // increase and the stored value stays.
        PrefHelper(app).iqPercent = "Student III"
        val intent = Intent(app, DrugiqCongratulationActivity::class.java).putExtra("cat", "Cardiology").putExtra("catID", 1).putExtra("quizId", newQuiz())
        iqMapAnswering(50.5f) {
            val drugIq = Robolectric.buildActivity(DrugiqCongratulationActivity::class.java, intent).setup().get()
            waitFor { drugIq.text(R.id.txtDrugidName) == "Student III" }
            assertEquals("Your Current Drug IQ!", drugIq.text(R.id.txtIncreasedDrug))
            assertEquals("Student III", PrefHelper(app).iqPercent)
        }
    }
}
