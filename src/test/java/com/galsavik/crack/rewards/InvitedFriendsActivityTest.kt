package com.galsavik.crack.rewards

import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galsavik.crack.R
import com.galsavik.crack.app
import com.galsavik.crack.latestToastText
import com.galsavik.crack.logIn
import com.galsavik.crack.main.view.ShareActivity
import com.galsavik.crack.main.view.rewardsActivity.InvitedFriendsActivity
import com.galsavik.crack.stubServer
import com.galsavik.crack.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo

/**
 * Tests the invited-friends list: the players the stub server lists as invited by the logged-in
 * player appear by name. When there are none, an empty-state view shows instead. Continue forwards
 * the share text, link and source to the share screen with an empty uri, so only text is shared.
 * The offline case fakes connectivity through Robolectric's ConnectivityManager shadow and the
 * connectivity broadcast. It then checks that the list loads once the network returns, without the
 * screen being reopened.
 */
@RunWith(RobolectricTestRunner::class)
class InvitedFriendsActivityTest {
    private val link = "https://crack.app.link/PAT001"

    @Before
    fun setUp() {
        // No login here, because each test logs in the player whose invitees it needs.
        stubServer.reset()
    }

    /** Opens the screen as FreeRewardsActivity does. */
    private fun open() = Robolectric.buildActivity(InvitedFriendsActivity::class.java, Intent(app, InvitedFriendsActivity::class.java)
        .putExtra("shareContent", "Join me").putExtra("referralLink", link).putExtra("source", "refer")).setup().get()

    private fun InvitedFriendsActivity.list() = findViewById<RecyclerView>(R.id.rvInvited)

    private fun InvitedFriendsActivity.username(n: Int) =
        list().findViewHolderForAdapterPosition(n)?.itemView?.findViewById<TextView>(R.id.txtUserName)?.text?.toString()

    /** The system's connectivity, told to the app by its broadcast. */
    private fun online(connected: Boolean) {
        // A null active network stands for being offline.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(
            if (connected) ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true)
            else null)
        // The new state reaches the app through this broadcast.
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
    }

    @Test
    fun invitedUsersThenContinueToShare() {
        logIn()
        val screen = open()
        waitFor { screen.username(0) == "rileyrx" }
        // rileyrx is the only invited player.
        assertEquals(1, screen.list().adapter!!.itemCount)
        screen.findViewById<View>(R.id.txtContinue).performClick()
        val next = shadowOf(screen).nextStartedActivity
        assertEquals(ShareActivity::class.java.name, next.component?.className)
        // The uri is an empty string, so the share screen has no screenshot.
        assertEquals(listOf("Join me", link, "refer", ""), listOf("shareContent", "referralLink", "source", "uri").map { next.getStringExtra(it) })
    }

    @Test
    fun noOneInvitedShowsTheEmptyState() {
        // This player has invited no one.
        logIn("rival@example.com")
        val screen = open()
        waitFor { screen.findViewById<View>(R.id.tvNoDataInvited).visibility == View.VISIBLE }
        // With no data, the list itself is hidden.
        assertEquals(View.GONE, screen.list().visibility)
    }

    @Test
    fun noNetworkThenBackOnline() {
        logIn()
        // The network is off before opening, so the first load fails.
        online(false)
        val screen = open()
        waitFor { latestToastText() == "Please check your internet connection and try again." }
        // The spinner is gone, so the screen is not blocked while offline.
        assertFalse(screen.pref.mDialog!!.isShowing)
        online(true)
        // Back online, the same screen loads the list without being reopened.
        waitFor { screen.username(0) == "rileyrx" }
    }
}
