/*
 * Drives StoryActivity under Robolectric, opened with a "source" extra, and follows where Skip and
 * the back arrow lead. Each test first puts the server's state back to its seed and stores the
 * seeded player's account, so the server's online flag and the stored user start from known
 * values.
 */
package com.galsavik.crack.account

import android.content.Intent
import android.view.View
import com.galsavik.crack.R
import com.galsavik.crack.app
import com.galsavik.crack.logIn
import com.galsavik.crack.main.view.SettingActivities.TutorialScreenActivity
import com.galsavik.crack.main.view.loginSignUpActivity.StoryActivity
import com.galsavik.crack.main.view.mainActivities.DashboardActivity
import com.galsavik.crack.me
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
class StoryActivityTest {
    @Before
    fun setUp() {
        stubServer.reset()
        logIn()
    }

    private fun story(source: String) = Robolectric.buildActivity(
        StoryActivity::class.java, Intent(app, StoryActivity::class.java).putExtra("source", source)
    ).setup().get()

    @Test
    fun firstSkipLeadsThroughTheTutorialToTheDashboard() {
        val story = story("login")
        assertEquals(View.GONE, story.findViewById<View>(R.id.imgBackToolbar).visibility)
        // With the tutorial count at zero, Skip goes to the tutorial first and raises the count to
        // 1.
        story.tap(R.id.txtSkip)
        val tutorial = story.next<TutorialScreenActivity>()
        assertEquals(1, PrefHelper(app).getTutorialCount())
        tutorial.tap(R.id.txtLetsGo)
        tutorial.nextIntent(DashboardActivity::class.java)
        assertTrue(tutorial.isFinishing)
    }

    @Test
    fun skipAfterTheTutorialGoesOnlineAndToTheDashboard() {
        // A count of 1 means the tutorial was seen, so Skip goes straight to the dashboard;
        // is_online is cleared on the server so that only this screen's call can set it again.
        PrefHelper(app).tutorialCount = 1
        me.is_online = 0
        val story = story("login")
        story.tap(R.id.txtSkip)
        story.nextIntent(DashboardActivity::class.java)
        // The online call answers on a background thread, so waitFor keeps running the main looper
        // until the server's flag reads 1.
        waitFor { me.is_online == 1 }
    }

    @Test
    fun fromTheDashboardItShowsTheBackArrow() {
        val story = story("dashboard")
        assertEquals(View.GONE, story.findViewById<View>(R.id.txtSkip).visibility)
        story.tap(R.id.imgBackToolbar)
        assertTrue(story.isFinishing)
    }
}
