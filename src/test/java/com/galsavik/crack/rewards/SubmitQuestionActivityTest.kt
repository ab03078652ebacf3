package com.galsavik.crack.rewards

import android.view.View
import android.widget.EditText
import com.galsavik.crack.R
import com.galsavik.crack.latestToastText
import com.galsavik.crack.logIn
import com.galsavik.crack.main.view.rewardsActivity.SubmitQuestionActivity
import com.galsavik.crack.stubServer
import com.galsavik.crack.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * Fills in the question form and checks what submitting does. With all five fields and an answer
 * chosen, the question goes to the stub server and the form is cleared. With an option missing, a
 * toast refuses it and nothing is sent. The texts list pairs each field id with its value, with
 * option 4 last.
 */
@RunWith(RobolectricTestRunner::class)
class SubmitQuestionActivityTest {
    /**
     * The fourth option comes last, so dropLast(1) leaves exactly that field empty.
     */
    private val texts = listOf(R.id.edtQuestion to "Which drug is a beta blocker?", R.id.edtOption1 to "Amlodipine",
        R.id.edtOption2 to "Metoprolol", R.id.edtOption3 to "Lisinopril", R.id.edtOption4 to "Furosemide")

    @Before
    fun setUp() {
        stubServer.reset()
        logIn()
    }

    /** Opens the screen as FreeRewardsActivity does and fills in the fields. */
    private fun openAndFill(fields: List<Pair<Int, String>>) = Robolectric.buildActivity(SubmitQuestionActivity::class.java).setup().get().apply {
        fields.forEach { (id, text) -> findViewById<EditText>(id).setText(text) }
    }

    @Test
    fun questionWithItsOptionsAndAnswerIsSent() {
        val screen = openAndFill(texts)
        screen.findViewById<View>(R.id.rbAnswer2).performClick()
        screen.findViewById<View>(R.id.txtSubmitQuestion).performClick()
        waitFor { latestToastText() == "Thank you! Your question has been sent for review." }
        // The server keeps each submission, and its "question" field holds the JSON body as text.
        val sent = stubServer.state.submitted.single()["question"].toString()
        // The test checks the question, the fourth option and the answer 2 from the second radio
        // button, sent as a number.
        assertTrue(sent, sent.contains("\"question\":\"Which drug is a beta blocker?\"") && sent.contains("\"option_4\":\"Furosemide\"") &&
            sent.contains("\"answer\":2"))
        // After a successful send, the form is cleared.
        assertEquals("", screen.findViewById<EditText>(R.id.edtQuestion).text.toString())
    }

    @Test
    fun anEmptyOptionIsRefused() {
        val screen = openAndFill(texts.dropLast(1))
        screen.findViewById<View>(R.id.rbAnswer2).performClick()
        screen.findViewById<View>(R.id.txtSubmitQuestion).performClick()
        // The refusal is checked at once, because it comes before any request.
        assertEquals("Please enter all four options.", latestToastText())
        // No request reaches the server.
        assertEquals(0, stubServer.state.submitted.size)
    }
}
