/*
 * Drives the share screen as the logged-in seeded player and checks both the intent it starts and
 * the pills the stub server pays. Each test opens the screen with the extras a starting screen
 * sends and taps one share card. It then pauses and resumes the activity to act out the user
 * leaving for the other app and coming back. The payout is checked only after that return. The
 * server counts shares per player, per day and per type ("S" or "T") under shareKey, and the
 * daily-limit case seeds that count directly.
 */
package com.galsavik.crack.result

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import com.galsavik.crack.R
import com.galsavik.crack.app
import com.galsavik.crack.latestToastText
import com.galsavik.crack.logIn
import com.galsavik.crack.main.view.ShareActivity
import com.galsavik.crack.me
import com.galsavik.crack.stubServer
import com.galsavik.crack.utils.getImageUri
import com.galsavik.crack.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class ShareActivityTest {
    @Before
    fun setUp() {
        stubServer.reset()
        logIn()
        // Without this, a provider root cached by an earlier test would still point at that test's
        // data folder, and the screenshot URI could not be resolved.
        forgetFileProviderRoots()
    }

    /** Opens the share screen with the extras the starters send. */
    private fun open(content: String, event: String, earning: Int, uri: String): ActivityController<ShareActivity> =
        Robolectric.buildActivity(ShareActivity::class.java, Intent(app, ShareActivity::class.java)
            .putExtra("shareContent", content).putExtra("event", event).putExtra("source", "screenshot")
            .putExtra("earning", earning).putExtra("uri", uri)).setup()

    /** Taps [card] and returns the share intent started. */
    private fun ActivityController<ShareActivity>.share(card: Int): Intent {
        get().findViewById<View>(card).performClick()
        // nextStartedActivity removes the intent it returns, so it is kept from the poll that
        // first sees it rather than read again afterwards.
        var started: Intent? = null
        waitFor { shadowOf(get()).nextStartedActivity?.also { started = it } != null }
        return started!!
    }

    @Test
    fun sharesTheDrugIqScreenshotAndPaysOnReturn() {
        // As DrugiqCongratulationActivity sends it.
        val file = getImageUri(app, Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888)).toString()
        // With a screenshot attached, this event is counted on the server as a social ("S") share,
        // and it earns 500.
        val screen = open("Hey, My Current Drug IQ is Student I.", "throughIncreasedCurrentDrugIq", 500, file)
        val share = screen.share(R.id.cardTwit)
        assertEquals(Intent.ACTION_SEND, share.action)
        // The Twitter card aims the send at that app by package, not through a chooser.
        assertEquals("com.twitter.android", share.`package`)
        assertEquals("Hey, My Current Drug IQ is Student I.", share.getStringExtra(Intent.EXTRA_TEXT))
        // The screenshot is handed on through the app's own provider authority as share_image.png.
        val image = share.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("com.galsavik.crack.provider", image.authority)
        assertEquals("share_image.png", image.lastPathSegment)

        // Stopping and restarting the activity stands for the return from the other app, and this
        // return is what triggers the pay call.
        screen.pause().stop().restart().resume()
        waitFor { stubServer.state.shares[shareKey("S")] == 1 }
        // The player starts at 1000 pills, so one 500 earning makes 1500.
        assertEquals(1500, me.pills)
        assertEquals("You have earned 500 pills.", latestToastText())
    }

    @Test
    fun noSocialShareOverTheDailyLimit() {
        // One social share already logged today is enough to reach the limit here.
        stubServer.state.shares[shareKey("S")] = 1
        val screen = open("Hey, My Current Drug IQ is Student I.", "throughIncreasedCurrentDrugIq", 500, "")
        screen.get().findViewById<View>(R.id.cardInsta).performClick()
        waitFor { latestToastText() == "You have exceeded the max limit of today's sharing." }
        // Over the limit, no share intent is started and the pills stay at 1000.
        assertNull(shadowOf(screen.get()).nextStartedActivity)
        assertEquals(1000, me.pills)
    }

    @Test
    fun sharesAQuestionWithoutScreenshotByTextAndLeavingFirstEarnsNothing() {
        // As AnswerActivity sends it.
        val screen = open("Which drug is a beta blocker?\n\nI got this one right.", "through correct answer", 250, "")
        // An empty uri means there is no screenshot, so the preview is hidden.
        assertEquals(View.GONE, screen.get().findViewById<View>(R.id.imgShare).visibility)
        // This return comes before any share was started, so it must pay nothing; only one "T"
        // share and one 250 earning are found afterwards.
        screen.pause().stop().restart().resume()

        val share = screen.share(R.id.cardMsg)
        // The message card uses the sms: scheme with the text as sms_body, and it attaches no
        // stream.
        assertEquals(Uri.parse("sms:"), share.data)
        assertEquals("Which drug is a beta blocker?\n\nI got this one right.", share.getStringExtra("sms_body"))
        assertNull(share.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))
        screen.pause().stop().restart().resume()
        // Without a screenshot the share counts as text ("T"), and 1000 + 250 gives 1250.
        waitFor { stubServer.state.shares[shareKey("T")] == 1 }
        assertEquals(1250, me.pills)
    }
}
