/*
 * Opens DashboardActivity under Robolectric as the seeded player and checks its work at start and
 * on taps: the device details, subscription and PlayFab calls, the block dialog for a refused
 * token, the Play button, the profile picture upload and the notification badge. setUp resets the
 * server to its seed and logs in before each test, so counts and fields compare against known seed
 * values. The last test touches no screen and only asks the manifest which activity takes the
 * store link.
 */
package com.galsavik.crack.dashboard

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.view.View
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.galsavik.crack.R
import com.galsavik.crack.app
import com.galsavik.crack.logIn
import com.galsavik.crack.main.view.mainActivities.DashboardActivity
import com.galsavik.crack.main.view.mainActivities.DrugStoreActivity
import com.galsavik.crack.main.view.mainActivities.StartGameActivity
import com.galsavik.crack.me
import com.galsavik.crack.store.noPlayStore
import com.galsavik.crack.stubServer
import com.galsavik.crack.utils.ConstantUtils
import com.galsavik.crack.utils.PrefHelper
import com.galsavik.crack.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class DashboardActivityTest {
    @Before
    fun setUp() {
        stubServer.reset()
        logIn()
        noPlayStore()
    }

    /** Opens the dashboard as the splash and the other screens do: no extras. */
    private fun open() = Robolectric.buildActivity(DashboardActivity::class.java).setup().get()

    @Test
    fun startSendsDeviceDetailsChecksSubscriptionAndLogsIntoPlayFab() {
        // With pro_version 1 on the server, the subscription check stores 1 in isSubscribed; the
        // test waits only for the session ticket, so the device-detail and subscription assertions
        // rely on those answers having come in by then.
        me.pro_version = 1
        open()
        waitFor { PrefHelper(app).sessionTicket.isNotEmpty() }
        assertEquals(Build.VERSION.RELEASE, me.device["os_version"])
        assertEquals(1, PrefHelper(app).isSubscribed())
        assertEquals(me.session_ticket, PrefHelper(app).sessionTicket)
    }

    @Test
    fun sendingDeviceDetailsLogsNoAuthToken() {
        open()
        // The log under this tag marks the device-detail call as answered; only then does scanning
        // every log line for the token show that none of them carried it.
        waitFor { ShadowLog.getLogsForTag("200UpdateDeviceDetail").isNotEmpty() }
        assertTrue(ShadowLog.getLogs().none { it.msg?.contains(me.auth_token) == true })
    }

    @Test
    fun aRefusedTokenShowsTheBlockDialog() {
        // No seeded user has this token, so the server refuses it; the text is read from
        // txtMessageAdminBlock, the message view of the dialog that showDialogBlock builds for 401
        // and 403.
        PrefHelper(app).authToken = "expired"
        open()
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertEquals("Your session has expired. Please log in again.",
            ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.txtMessageAdminBlock).text.toString())
    }

    @Test
    fun playOpensStartGameFromTheDashboard() {
        val dashboard = open()
        dashboard.findViewById<View>(R.id.txtPlayDashboard).performClick()
        // The tap starts the screen at once, so no waitFor is needed before reading the started
        // intent.
        val next = shadowOf(dashboard).nextStartedActivity
        assertEquals(StartGameActivity::class.java.name, next.component?.className)
        assertEquals("Dashboard", next.getStringExtra("fromSource"))
    }

    @Test
    fun pickedPictureIsCroppedAndUploaded() {
        val dashboard = open()
        val before = me.profile_pic
        dashboard.findViewById<View>(R.id.imgProfileDashboard).performClick()
        val pick = shadowOf(dashboard).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_GET_CONTENT, pick.action)
        val picked = File(app.cacheDir, "picked.png")
        // A 640 by 480 PNG is written to the cache and returned as the picker's result.
        picked.outputStream().use { Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        shadowOf(dashboard).receiveResult(pick, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        // The upload is done once the server's picture key has changed and PrefHelper holds that
        // same key.
        waitFor { me.profile_pic != before && PrefHelper(app).profilePic == me.profile_pic }
        val uploaded = stubServer.state.files.getValue(me.profile_pic)
        val bitmap = BitmapFactory.decodeByteArray(uploaded, 0, uploaded.size)
        // The stored bytes under that key decode to 300 by 300, so the 640 by 480 pick was cropped
        // and scaled before the upload.
        assertEquals(listOf(300, 300), listOf(bitmap.width, bitmap.height))
    }

    @Test
    fun notificationBadgeFollowsThePushBroadcast() {
        val dashboard = open()
        val badge = dashboard.findViewById<TextView>(R.id.txtNotiCountDashboard)
        // The badge first shows the number of seeded notices for this user; one more notice plus
        // the "notificationCount" broadcast must raise it by one.
        val count = stubServer.state.notices.count { it.user_id == me.user_id }
        waitFor { badge.text.toString() == "$count" }
        stubServer.state.notify(me.user_id, 0, "QL", 0, "Level up", "You reached a new level.")
        LocalBroadcastManager.getInstance(app).sendBroadcast(Intent("notificationCount"))
        waitFor { badge.text.toString() == "${count + 1}" }
    }

    @Test
    fun drugStoreDeepLinkOpensTheStore() {
        // resolveActivity only matches the manifest's intent filters: a browsable VIEW of
        // ConstantUtils.DRUG_STORE must land on DrugStoreActivity, and nothing is started.
        val link = Intent(Intent.ACTION_VIEW, Uri.parse(ConstantUtils.DRUG_STORE)).addCategory(Intent.CATEGORY_BROWSABLE)
        assertEquals(DrugStoreActivity::class.java.name, app.packageManager.resolveActivity(link, 0)?.activityInfo?.name)
    }
}
