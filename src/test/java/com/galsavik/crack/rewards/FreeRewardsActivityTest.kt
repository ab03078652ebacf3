package com.galsavik.crack.rewards

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.galsavik.crack.R
import com.galsavik.crack.app
import com.galsavik.crack.latestToastText
import com.galsavik.crack.logIn
import com.galsavik.crack.main.view.mainActivities.FreeRewardsActivity
import com.galsavik.crack.main.view.rewardsActivity.InvitedFriendsActivity
import com.galsavik.crack.main.view.splashActivities.SplashActivity1
import com.galsavik.crack.me
import com.galsavik.crack.startBranch
import com.galsavik.crack.stubServer
import com.galsavik.crack.waitFor
import com.tapjoy.TJConnectListener
import com.tapjoy.Tapjoy
import io.branch.referral.Branch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.util.Hashtable

/**
 * Covers the ways out of the free rewards screen: a rewarded ad, the Tapjoy offerwall, the Branch
 * referral link and the back button after a wrong answer. The ad and the offerwall come up as
 * full-screen dialogs with a close button. closeFullScreen waits for that button and taps it.
 * Rewards are then checked as a toast and as the player's pills on the stub server. The offerwall
 * tests connect Tapjoy first, and the referral test starts Branch and runs the splash so a session
 * exists before a link is made.
 */
@RunWith(RobolectricTestRunner::class)
class FreeRewardsActivityTest {
    @Before
    fun setUp() {
        stubServer.reset()
        logIn()
    }

    /** Opens the screen as EndGameActivity does (or with the extras given). */
    private fun open(intent: Intent = Intent(app, FreeRewardsActivity::class.java)) =
        Robolectric.buildActivity(FreeRewardsActivity::class.java, intent).setup().get()

    private fun FreeRewardsActivity.tap(id: Int) = findViewById<View>(id).performClick()

    /** The plain full-screen ad or offerwall of the stand-ins is up: the user closes it. */
    private fun closeFullScreen() {
        // Any dialog with a close button will do, and it is looked up again after the wait so the
        // tap reaches the latest one.
        waitFor { ShadowDialog.getLatestDialog()?.findViewById<View>(android.R.id.closeButton) != null }
        ShadowDialog.getLatestDialog().findViewById<View>(android.R.id.closeButton).performClick()
    }

    @Test
    fun watchingAnAdEarnsPills() {
        open().tap(R.id.txtWatchAd)
        closeFullScreen()
        // Watching earns 100 pills, so 1000 becomes 1100.
        waitFor { latestToastText() == "You have earned 100 pills." }
        assertEquals(1100, me.pills)
    }

    /** The splash connects Tapjoy at the app's start. */
    private fun connectTapjoy() = Tapjoy.connect(app, "", Hashtable(), object : TJConnectListener() {
        override fun onConnectSuccess() {}
        override fun onConnectFailure() {}
    })

    @Test
    fun offerwallClosedShowsItsDialog() {
        connectTapjoy()
        open().tap(R.id.txtHighValueRewards)
        closeFullScreen()
        // Once the offerwall is closed, the app shows its own dialog with an OK button.
        waitFor { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.txtOkTapjoy) != null }
    }

    @Test
    fun currencyOfAnOfferCompletedOnTheOfferwallIsSavedAndShown() {
        connectTapjoy()
        open().tap(R.id.txtHighValueRewards)
        // button1, the positive button of the offer's dialog, completes an offer before the wall
        // is closed.
        waitFor { ShadowDialog.getLatestDialog()?.findViewById<View>(android.R.id.button1) != null }
        ShadowDialog.getLatestDialog().findViewById<View>(android.R.id.button1).performClick()
        closeFullScreen()
        // The offer pays 50, so 1000 becomes 1050, and a dialog stays open naming the amount.
        waitFor { latestToastText() == "You have earned 50 pills." }
        assertEquals(1050, me.pills)
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertEquals("You've just earned 50 Pills", dialog.findViewById<TextView>(R.id.txtMessageEarnedTapjoy).text.toString())
    }

    @Test
    fun referralLinkOpensTheInvitedFriends() {
        startBranch()
        // The app's start (the splash) begins Branch's session, which making a link needs.
        Robolectric.buildActivity(SplashActivity1::class.java).setup()
        // This key in the referring params shows that Branch's session has answered.
        waitFor { Branch.getInstance().latestReferringParams.has("+clicked_branch_link") }
        val screen = open()
        // Branch makes the player's referral link, with the referral code in its data.
        waitFor { screen.referralLink.isNotEmpty() }
        // The stub server keeps each link's data under its URL, and the player's code PAT001 must
        // be stored under "referalKey".
        assertEquals("PAT001", stubServer.state.links[screen.referralLink]?.get("referalKey")?.asString)
        screen.tap(R.id.txtShareFreeReward)
        val next = shadowOf(screen).nextStartedActivity
        // Sharing opens the invited-friends screen with the link, source "refer" and the invite
        // text.
        assertEquals(InvitedFriendsActivity::class.java.name, next.component?.className)
        assertEquals(listOf(screen.referralLink, "refer", app.getString(R.string.invite_friend_content)),
            listOf("referralLink", "source", "shareContent").map { next.getStringExtra(it) })
    }

    @Test
    fun backAfterAnIncorrectAnswerReturnsTheTime() {
        // Opened after an incorrect answer, the screen carries 12000 ms of remaining time.
        val screen = open(Intent(app, FreeRewardsActivity::class.java).putExtra("source", "incorrect").putExtra("time", 12000L))
        screen.tap(R.id.imgBackToolbar)
        // Back finishes with result code 2 and returns the time unchanged, so the caller can
        // resume its timer.
        assertTrue(screen.isFinishing)
        assertEquals(2, shadowOf(screen).resultCode)
        assertEquals(12000L, shadowOf(screen).resultIntent.getLongExtra("time", 0))
    }
}
