/*
 * Checks that the link on SubscriptionDetailActivity opens PrivacyPolicyActivity and that its
 * WebView loads ConstantUtils.PRIVACY_POLICY. No server call is involved, so the test neither
 * resets nor touches stubServer.
 */
package com.galsavik.crack.account

import android.webkit.WebView
import com.galsavik.crack.R
import com.galsavik.crack.main.view.SubscriptionDetailActivity
import com.galsavik.crack.main.view.termsPrivacyActivities.PrivacyPolicyActivity
import com.galsavik.crack.utils.ConstantUtils
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PrivacyPolicyActivityTest {
    @Test
    fun showsThePrivacyPolicy() {
        val details = Robolectric.buildActivity(SubscriptionDetailActivity::class.java).setup().get()
        details.tap(R.id.tv12)
        val policy = details.next<PrivacyPolicyActivity>()
        // lastLoadedUrl is the URL that Robolectric's WebView shadow recorded. No page is fetched.
        assertEquals(ConstantUtils.PRIVACY_POLICY, shadowOf(policy.findViewById<WebView>(R.id.webViewPrivacy)).lastLoadedUrl)
    }
}
