/*
 * Checks, under Robolectric, when the app reports me.is_online to the stub server: on each return
 * to the foreground, through Myservice once DashboardActivity starts it, and when the server
 * cannot be reached. setUp resets the server, logs in and sets is_online to 0, so each test can
 * wait for the flag to change. Tests that bring the app forward keep the activity controller in
 * screen. tearDown then takes it through pause, stop and destroy, because the process lifecycle
 * outlives a single test.
 */
package com.galsavik.crack.notification

import android.content.Intent
import android.os.Looper
import androidx.lifecycle.ProcessLifecycleOwnerInitializer
import com.galsavik.crack.app
import com.galsavik.crack.latestToastText
import com.galsavik.crack.logIn
import com.galsavik.crack.main.view.mainActivities.DashboardActivity
import com.galsavik.crack.main.view.notification.NotiWelcomeActivity
import com.galsavik.crack.me
import com.galsavik.crack.store.noPlayStore
import com.galsavik.crack.stubServer
import com.galsavik.crack.utils.Myservice
import com.galsavik.crack.waitFor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class OnlineStatusTest {
    private var screen: ActivityController<*>? = null

    @Before
    fun setUp() {
        stubServer.reset()
        logIn()
        // Set to 0 so that a later wait for 1 can only pass once the app has sent a new report.
        me.is_online = 0
    }

    /** The process goes to the background again, as it was (the process's lifecycle outlives a test). */
    @After
    fun tearDown() {
        screen?.pause()?.stop()?.destroy()
        // The idle second lets ProcessLifecycleOwner's delayed move to the background run; without
        // it the next test would start with the process already in the foreground and see no
        // return.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }

    /** Brings the app to the foreground with a screen, as the process's lifecycle sees it. */
    private fun foreground() {
        // Installed by hand because Robolectric does not start the manifest's content providers,
        // and without this initializer ProcessLifecycleOwner never follows the activities.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer::class.java)
        screen = Robolectric.buildActivity(NotiWelcomeActivity::class.java).setup()
    }

    @Test
    fun theAppReportsOnlineOnEachReturnToTheForeground() {
        foreground()
        waitFor { me.is_online == 1 }
        // Reset between the two visits, so the second wait proves a new report rather than seeing
        // the first one again.
        me.is_online = 0
        screen!!.pause().stop()
        // One second covers the lifecycle's delay before it counts the process as backgrounded, so
        // the resume that follows is a real return to the foreground.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        screen!!.restart().resume()
        waitFor { me.is_online == 1 }
    }

    @Test
    fun anUnreachableServerOnReturnToTheForegroundDoesNotEndTheApp() {
        stubServer
        // Points the API at an unreachable local address, so the foreground report fails with a
        // connection error instead of reaching the stub server.
        System.setProperty("crack.api.url", "http://127.0.0.1:9/")
        try {
            foreground()
            waitFor { latestToastText() == "Please check your internet connection and try again." }
        } finally {
            // Restored in finally, so a failing wait does not leave later tests pointed at the
            // unreachable address.
            System.setProperty("crack.api.url", stubServer.apiUrl)
        }
    }

    @Test
    fun theServicesForegroundNotificationHasASmallIcon() {
        val service = Robolectric.buildService(Myservice::class.java).create().get()
        // a device refuses to start a service in the foreground with a notification that has none
        assertNotNull(shadowOf(service).lastForegroundNotification.smallIcon)
    }

    @Test
    fun theDashboardStartsTheServiceWhichReportsOnlineThenOfflineWhenTheTaskIsRemoved() {
        noPlayStore()
        Robolectric.buildActivity(DashboardActivity::class.java).setup()
        // The shadow only records the service start and does not run it, so the test builds
        // Myservice itself from the recorded intent.
        val started = shadowOf(app).nextStartedService
        assertEquals(Myservice::class.java.name, started.component?.className)
        val service = Robolectric.buildService(Myservice::class.java, started).create().get()
        waitFor { me.is_online == 1 }
        // Removing the task must report offline and stop the service; both are checked in the one
        // wait.
        service.onTaskRemoved(Intent())
        waitFor { me.is_online == 0 && shadowOf(service).isStoppedBySelf }
    }
}
