/*
 * Drives the plans screen in Robolectric, after resetting the stub server and calling logIn before
 * each test. One test works through the screen's controls: plan cards, the buy button, an FAQ
 * answer and the terms link. It checks the texts, toasts and started activity that each produces.
 * The other test gives the screen a paid purchase directly. It then checks that the local
 * preferences and the server's user and purchase records all show the pro daily bundle.
 */
package com.galsavik.crack.store

import android.view.View
import android.widget.TextView
import com.galsavik.crack.R
import com.galsavik.crack.app
import com.galsavik.crack.latestToastText
import com.galsavik.crack.logIn
import com.galsavik.crack.main.view.SubscriptionDetailActivity
import com.galsavik.crack.main.view.fragment.SubscriptionFloatFragment
import com.galsavik.crack.stubServer
import com.galsavik.crack.utils.PrefHelper
import com.galsavik.crack.waitFor
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SubscriptionFloatFragmentTest {
    @Before
    fun setUp() {
        stubServer.reset()
        logIn()
    }

    // Started with no extras, as the store's pro daily bundle dialog starts it.
    private fun open() = Robolectric.buildActivity(SubscriptionFloatFragment::class.java).setup().get()

    /**
     * The helper throws if no view on the screen has the id.
     */
    private fun SubscriptionFloatFragment.tap(id: Int) = findViewById<View>(id).performClick()

    @Test
    fun showsThePlansTheAnswersAndTheTerms() {
        val plans = open()
        // The screen reports its billing client as not ready in a toast as soon as it opens.
        assertEquals("billing client is not ready", latestToastText())
        plans.tap(R.id.clMostPopular2)
        assertEquals(plans.getString(R.string.pro_version_sub), plans.findViewById<TextView>(R.id.tvBuySelectedSub).text.toString())
        plans.tap(R.id.clBestValue)
        assertEquals(plans.getString(R.string.pro_daily_sub), plans.findViewById<TextView>(R.id.tvBuySelectedSub).text.toString())
        // With the daily plan selected, buying fails and shows the screen's generic error toast.
        plans.tap(R.id.tvBuySelectedSub)
        assertEquals("Something went wrong.", latestToastText())
        plans.tap(R.id.ivFreqAskQues3)
        assertEquals(View.VISIBLE, plans.findViewById<View>(R.id.tvFreqAskAns3).visibility)
        plans.tap(R.id.tvTerms2)
        assertEquals(SubscriptionDetailActivity::class.java.name, shadowOf(plans).nextStartedActivity.component?.className)
    }

    @Test
    fun paidProDailyBundleTellsTheServer() {
        val plans = open()
        // The Play Store's answer, which only a test gives here.
        plans.onPurchasesUpdated(billingOk(), mutableListOf(paidPurchase("com.pharma.pro_daily_bundle_1")))
        // The assertions below assume handling is complete once the screen is finishing.
        waitFor { plans.isFinishing }
        val pref = PrefHelper(app)
        // Both preference flags read 1, the same value the server's user record holds below.
        assertEquals(listOf(1, 1), listOf(pref.isSubscribed(), pref.isProDailyBundleSubscribed()))
        assertEquals(listOf(1, 1), stubServer.state.userByEmail("player@example.com")!!.let { listOf(it.pro_version, it.pro_daily_bundle) })
        // The stub server's most recent purchase must carry drug_store_id 9 and type "PD" for this
        // product.
        assertEquals(listOf(9, "PD"), stubServer.state.purchases.last().let { listOf(it["drug_store_id"], it["type"]) })
    }
}
