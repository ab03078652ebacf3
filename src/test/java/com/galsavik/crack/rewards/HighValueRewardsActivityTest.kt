package com.galsavik.crack.rewards

import android.view.View
import android.webkit.WebView
import com.galsavik.crack.R
import com.galsavik.crack.main.view.rewardsActivity.HighValueRewardsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * Checks that the high-value rewards screen loads the Tapjoy page in a visible web view while a
 * wait dialog shows. It also checks that the dialog closes once the web view client reports the
 * page finished. Robolectric loads no pages, so the test calls onPageFinished itself.
 */
@RunWith(RobolectricTestRunner::class)
class HighValueRewardsActivityTest {
    @Test
    fun thePageLoadsInTheWebView() {
        val screen = Robolectric.buildActivity(HighValueRewardsActivity::class.java).setup().get()
        val web = screen.findViewById<WebView>(R.id.webHighValueRewards)
        assertEquals(View.VISIBLE, web.visibility)
        assertEquals("https://www.tapjoy.com/monetize/", shadowOf(web).lastLoadedUrl)
        // The latest dialog is the wait dialog shown while the page loads.
        val wait = ShadowDialog.getLatestDialog()
        assertTrue(wait.isShowing)
        shadowOf(web).webViewClient.onPageFinished(web, "https://www.tapjoy.com/monetize/")
        assertFalse(wait.isShowing)
    }
}
