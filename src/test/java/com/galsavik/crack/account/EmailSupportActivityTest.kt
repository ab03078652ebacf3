/*
 * Drives EmailSupportActivity against stubServer, with the seeded player's account in PrefHelper.
 * Each test builds a fresh screen, types a message and taps submit through send. The outcome is
 * read from the latest toast, from the messages the server has recorded, or from the block dialog,
 * waiting on the main looper for replies that arrive on background threads.
 */
package com.galsavik.crack.account

import com.galsavik.crack.R
import com.galsavik.crack.latestToastText
import com.galsavik.crack.logIn
import com.galsavik.crack.main.view.SettingActivities.EmailSupportActivity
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
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class EmailSupportActivityTest {
    @Before
    fun setUp() {
        stubServer.reset()
        logIn()
    }

    private fun send(message: String) = Robolectric.buildActivity(EmailSupportActivity::class.java).setup().get().apply {
        type(R.id.edtmessage, message)
        tap(R.id.txtSubmitContact)
    }

    @Test
    fun sendsTheMessageToSupport() {
        send("The timer stops at 3.")
        waitFor { latestToastText() == "Your query has been sent. We will get back to you soon." }
        assertEquals("The timer stops at 3.", stubServer.state.submitted.last()["message"])
    }

    @Test
    fun anEmptyMessageIsRefused() {
        // Whitespace alone counts as empty: the toast is already there without waiting, and no
        // message reaches the server.
        send("  ")
        assertEquals("Please enter message.", latestToastText())
        assertTrue(stubServer.state.submitted.isEmpty())
    }

    @Test
    fun anExpiredSessionGetsTheBlockDialog() {
        // The server refuses a token it does not know, and the block dialog is how
        // showResponseError reports a 401 or 403 on an Activity.
        PrefHelper(org.robolectric.RuntimeEnvironment.getApplication()).authToken = "expired"
        send("Hello")
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertEquals("Your session has expired. Please log in again.", dialogText(R.id.txtMessageAdminBlock))
    }
}
