/*
 * Checks that the subscription policy screen, opened without extras, shows its toolbar title,
 * opens the privacy policy from one view and finishes from the toolbar's back button.
 */
package com.galsavik.crack.store

import android.view.View
import android.widget.TextView
import com.galsavik.crack.R
import com.galsavik.crack.main.view.SubscriptionDetailActivity
import com.galsavik.crack.main.view.termsPrivacyActivities.PrivacyPolicyActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SubscriptionDetailActivityTest {
    @Test
    fun policyLinksToThePrivacyPolicy() {
        // Started with no extras, as the store's dialogs and the plans screen start it.
        val policy = Robolectric.buildActivity(SubscriptionDetailActivity::class.java).setup().get()
        val toolbar = policy.findViewById<View>(R.id.toolbar)
        assertEquals("Subscription Policy", toolbar.findViewById<TextView>(R.id.txtToolbar).text.toString())
        policy.findViewById<View>(R.id.tv12).performClick()
        // Robolectric records started intents instead of launching them, so the next started
        // activity on the shadow shows where the tap led.
        assertEquals(PrivacyPolicyActivity::class.java.name, shadowOf(policy).nextStartedActivity.component?.className)
        toolbar.findViewById<View>(R.id.imgBackToolbar).performClick()
        // The tap only has to call finish; isFinishing is true once it has been called, even
        // though the activity is not yet destroyed.
        assertTrue(policy.isFinishing)
    }
}
