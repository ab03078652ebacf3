/*
 * Robolectric tests of BuyProVersionFragment, reached inside the SubscriptionFloatFragment screen
 * by choosing the second plan and tapping buy. offer() waits until the fragment is resumed and
 * returns it with its host. Without a billing service the offer falls back to a single OK button.
 * The paid path swaps the fragment's private billing client for PaidBillingClient by reflection
 * and feeds onPurchasesUpdated a paid purchase directly, then checks the preferences and the stub
 * server's user and purchase records.
 */
package com.galsavik.crack.store

import android.view.View
import com.galsavik.crack.R
import com.galsavik.crack.app
import com.galsavik.crack.latestToastText
import com.galsavik.crack.logIn
import com.galsavik.crack.main.view.fragment.BuyProVersionFragment
import com.galsavik.crack.main.view.fragment.SubscriptionFloatFragment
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
class BuyProVersionFragmentTest {
    @Before
    fun setUp() {
        stubServer.reset()
        logIn()
    }

    /** The plans screen's second plan shows the pro version offer, as the ten "upgrade" buttons do. */
    private fun offer(): Pair<SubscriptionFloatFragment, BuyProVersionFragment> {
        val plans = Robolectric.buildActivity(SubscriptionFloatFragment::class.java).setup().get()
        // The most popular card is the second plan, and buying it opens the pro version offer.
        plans.findViewById<View>(R.id.clMostPopular).performClick()
        plans.findViewById<View>(R.id.tvBuySelectedSub).performClick()
        // The fragment is added by a transaction that has not run yet, so the test waits for it to
        // resume before requireView can be called.
        waitFor { plans.supportFragmentManager.fragments.any { it is BuyProVersionFragment && it.isResumed } }
        return plans to plans.supportFragmentManager.fragments.filterIsInstance<BuyProVersionFragment>().single()
    }

    @Test
    fun withoutBillingServiceShowsOnlyOk() {
        val (plans, offer) = offer()
        // No billing service is bound under Robolectric, so the client never becomes ready and the
        // offer says so.
        assertEquals("billing client is not ready", latestToastText())
        assertEquals(View.GONE, offer.requireView().findViewById<View>(R.id.rlBuy).visibility)
        assertEquals(View.VISIBLE, offer.requireView().findViewById<View>(R.id.rlOk).visibility)
        offer.requireView().findViewById<View>(R.id.txtOkProVer).performClick()
        // OK removes the offer from the host's fragments.
        waitFor { plans.supportFragmentManager.fragments.none { it is BuyProVersionFragment } }
    }

    @Test
    fun paidProVersionTellsTheServerAndCallsBack() {
        val (plans, offer) = offer()
        // The Play Store's part, which only a test plays here: the purchase is paid and consumed.
        BuyProVersionFragment::class.java.getDeclaredField("billingClient").apply { isAccessible = true }.set(offer, PaidBillingClient())
        // This is the billing library's success callback, with an OK result and one paid purchase
        // for the pro version product.
        offer.onPurchasesUpdated(billingOk(), mutableListOf(paidPurchase("com.pharma.pro_version")))
        // The host finishing is the sign that the callback's server work and call back are
        // complete.
        waitFor { plans.isFinishing }
        val pref = PrefHelper(app)
        assertEquals(1, pref.isSubscribed())
        assertTrue(pref.listCategory.contains("Cardiology"))
        assertEquals(1, stubServer.state.userByEmail("player@example.com")!!.pro_version)
        // The server logs the purchase as store item 2 of type "PV" with earning 0.
        assertEquals(listOf(2, "PV", 0), stubServer.state.purchases.last().let { listOf(it["drug_store_id"], it["type"], it["earning"]) })
    }
}
