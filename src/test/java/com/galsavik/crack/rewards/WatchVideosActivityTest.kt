package com.galsavik.crack.rewards

import android.os.Looper
import android.view.View
import com.galsavik.crack.R
import com.galsavik.crack.app
import com.galsavik.crack.latestToastText
import com.galsavik.crack.logIn
import com.galsavik.crack.main.view.mainActivities.FreeRewardsActivity
import com.galsavik.crack.main.view.rewardsActivity.WatchVideosActivity
import com.galsavik.crack.stubServer
import com.galsavik.crack.utils.PrefHelper
import com.galsavik.crack.waitFor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * When no ad can be shown, the watch-ad button on free rewards opens a video player instead. The
 * test plays that video to its end and checks that pills are paid. Setup copies the bucket name
 * and keys from the seed into preferences, as the splash would, because the video URLs are built
 * from them. The crack.ads.fill property set to "none" gives no ad. It is cleared after each test
 * so later tests are not affected.
 */
@RunWith(RobolectricTestRunner::class)
class WatchVideosActivityTest {
    @Before
    fun setUp() {
        stubServer.reset()
        logIn()
        // The splash stores the bucket and its keys, from which the videos' URLs are made.
        val aws = stubServer.state.seed.aws
        PrefHelper(app).apply {
            bucket_name = aws["bucket_name"]
            access_key = aws["access_key"]
            secret_key = aws["secret_key"]
        }
    }

    @After
    fun tearDown() {
        System.clearProperty("crack.ads.fill")
    }

    @Test
    fun withNoAdAVideoPlaysToItsEndAndEarnsPills() {
        System.setProperty("crack.ads.fill", "none")
        val rewards = Robolectric.buildActivity(FreeRewardsActivity::class.java).setup().get()
        rewards.findViewById<View>(R.id.txtWatchAd).performClick()
        waitFor { shadowOf(rewards).peekNextStartedActivity() != null }
        val intent = shadowOf(rewards).nextStartedActivity
        assertEquals(WatchVideosActivity::class.java.name, intent.component?.className)
        // The link must be one of the seeded videos.
        assertTrue(intent.getStringExtra("videoLink") in stubServer.state.seed.videos.map { it["link"].asString })
        val video = Robolectric.buildActivity(WatchVideosActivity::class.java, intent).setup().get()
        // The player keeps time by the clock: run it until the video has ended.
        val end = System.currentTimeMillis() + 20000
        // The loop stops as soon as the player finishes itself at the video's end.
        while (!video.isFinishing && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(10)
        }
        assertEquals("Pills earn successfully.", latestToastText())
        assertTrue(video.isFinishing)
        // The server record is read by email, and one video pays 100, so 1000 becomes 1100.
        assertEquals(1100, stubServer.state.userByEmail("player@example.com")!!.pills)
    }
}
