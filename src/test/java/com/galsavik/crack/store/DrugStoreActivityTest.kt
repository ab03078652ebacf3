/*
 * Robolectric tests of DrugStoreActivity against the stub server, in which the player starts with
 * 1000 pills and 3 lives. Each test opens the store, waits until all twelve rows are laid out,
 * then buys through row taps, the bottom card's icons or the dialog a row opens, and checks the
 * server's user through me. Money items run with noPlayStore called in setup, and a paid pro
 * version is given to the screen through onProductPurchased. Dialog helpers always act on the
 * latest dialog, so each dialog's tap has to follow the tap that opened it.
 */
package com.galsavik.crack.store

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.anjlab.android.iab.v3.PurchaseInfo
import com.anjlab.android.iab.v3.TransactionDetails
import com.galsavik.crack.R
import com.galsavik.crack.app
import com.galsavik.crack.latestToastText
import com.galsavik.crack.logIn
import com.galsavik.crack.main.view.SubscriptionDetailActivity
import com.galsavik.crack.main.view.fragment.SubscriptionFloatFragment
import com.galsavik.crack.main.view.mainActivities.DrugStoreActivity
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class DrugStoreActivityTest {
    @Before
    fun setUp() {
        stubServer.reset()
        logIn()
        noPlayStore()
    }

    /** Opens the store as EndGameActivity does, and waits for its twelve items. */
    private fun open(intent: Intent = Intent(app, DrugStoreActivity::class.java)) =
        Robolectric.buildActivity(DrugStoreActivity::class.java, intent).setup().get().also { waitFor { it.row(11) != null } }

    /**
     * The result is null until the list has laid out a holder at position n, so callers poll it
     * with waitFor.
     */
    private fun DrugStoreActivity.row(n: Int) = findViewById<RecyclerView>(R.id.rvDrugstore).findViewHolderForAdapterPosition(n)?.itemView

    private fun DrugStoreActivity.tapRow(n: Int) = row(n)!!.performClick()

    /**
     * The latest dialog is the one the last row tap opened.
     */
    private fun tapInDialog(id: Int) = ShadowDialog.getLatestDialog().findViewById<View>(id).performClick()

    private fun textInDialog(id: Int) = ShadowDialog.getLatestDialog().findViewById<TextView>(id).text.toString()

    @Test
    fun showsTheItemsAndBuysALifeWithPills() {
        val store = open()
        // The bottom card shows each lifeline's price of 250 pills.
        assertEquals("250 pills", store.findViewById<TextView>(R.id.txtBottomPillsFifty).text.toString())
        store.tapRow(0)
        waitFor { latestToastText() == "You have bought a life for 500 pills." }
        // 1000 − 500 leaves 500 pills and takes lives from 3 to 4.
        assertEquals(500, me.pills)
        assertEquals(4, me.lives)
    }

    @Test
    fun lifelinesCostTheirPills() {
        val store = open()
        // Each lifeline is its own icon on the bottom card, not a list row.
        for ((id, what) in listOf(R.id.imgDefault to "a fifty-fifty", R.id.imgDefault2 to "a time stop", R.id.imgDefault3 to "a respin")) {
            store.findViewById<View>(id).performClick()
            waitFor { latestToastText() == "You have bought $what for 250 pills." }
        }
        // Three buys at 250 each take 1000 down to 250.
        assertEquals(250, me.pills)
        assertEquals(listOf(3, 3, 3), listOf(me.fifty_fifty, me.time_stop, me.respin))
    }

    @Test
    fun proStarterPackForPillsMakesTheUserPro() {
        val store = open()
        store.tapRow(3)
        tapInDialog(R.id.txtBuyStartPack)
        waitFor { PrefHelper(app).isSubscribed() == 1 }
        assertEquals("Pro Starter pack activated.", latestToastText())
        // Exactly one toast shows, with no second message alongside the activation.
        assertEquals(1, ShadowToast.shownToastCount())
        // The pack cost all 1000 pills.
        assertEquals(listOf(1, 0), listOf(me.pro_version, me.pills))
        // The bought pack's card is dimmed to half alpha once the list redraws.
        waitFor { store.row(3)!!.findViewById<View>(R.id.constrainMedium).alpha == 0.5f }
    }

    @Test
    fun notEnoughPills() {
        // 100 pills is below both the life's 500 and the pack's price.
        me.pills = 100
        val store = open()
        store.tapRow(0)
        waitFor { latestToastText() == "You don't have enough pills to buy life." }
        store.tapRow(3)
        tapInDialog(R.id.txtBuyStartPack)
        waitFor { latestToastText() == "You don't have enough pills to buy Pro Starter pack." }
        // A refused buy leaves pills, lives and pro status as they were.
        assertEquals(listOf(100, 3, 0), listOf(me.pills, me.lives, me.pro_version))
        assertEquals(0, PrefHelper(app).isSubscribed())
    }

    @Test
    fun moneyItemWithoutPlayStoreIsNotBought() {
        val store = open()
        store.tapRow(2)
        tapInDialog(R.id.imgInc1K)
        // The 1K option's price shows in the dialog even without the Play Store.
        assertEquals("$1.99", textInDialog(R.id.txtBuy1KPrice))
        tapInDialog(R.id.txtBuy1K)
        assertEquals("Unable to initiate purchase", latestToastText())
        // The failed start takes no pills.
        assertEquals(1000, me.pills)
    }

    @Test
    fun subscriptionDialogsShowTheirOwnPlan() {
        val store = open()
        store.tapRow(6)
        assertEquals("$9.99", textInDialog(R.id.txtPrice3M6m))
        // Closing the first dialog means the latest dialog is row 7's, since both rows use the
        // same price view.
        tapInDialog(R.id.imgClose3m6m)
        store.tapRow(7)
        assertEquals("$24.99", textInDialog(R.id.txtPrice3M6m))
    }

    @Test
    fun paidProVersionTellsTheServer() {
        val store = open()
        store.tapRow(1)
        tapInDialog(R.id.txtBuyProVer)
        // The Play Store's answer, which only a test gives here.
        store.onProductPurchased("com.pharma.pro_version", TransactionDetails(PurchaseInfo(paidPurchaseJson("com.pharma.pro_version"), "test-signature")))
        waitFor { PrefHelper(app).isSubscribed() == 1 }
        assertEquals(1, me.pro_version)
        assertEquals(listOf(2, "PV"), stubServer.state.purchases.last().let { listOf(it["drug_store_id"], it["type"]) })
    }

    @Test
    fun subscriptionLinksOpenTheDetailsAndThePlans() {
        val store = open()
        store.tapRow(8)
        tapInDialog(R.id.txtSubscription)
        // nextStartedActivity takes the intent off the queue, so the second check sees only what
        // the second link started.
        assertEquals(SubscriptionDetailActivity::class.java.name, shadowOf(store).nextStartedActivity.component?.className)
        tapInDialog(R.id.txtFreeprover)
        assertEquals(SubscriptionFloatFragment::class.java.name, shadowOf(store).nextStartedActivity.component?.className)
    }

    @Test
    fun backAfterAWrongAnswerReturnsTheTime() {
        // Opened after a wrong answer, the store carries the quiz's remaining time of 42.
        val store = open(Intent(app, DrugStoreActivity::class.java).putExtra("source", "incorrect").putExtra("time", 42L))
        store.findViewById<View>(R.id.imgBackToolbarMultiColor).performClick()
        assertTrue(store.isFinishing)
        // Back hands result code 3 and the same time back to the quiz.
        assertEquals(3, shadowOf(store).resultCode)
        assertEquals(42L, shadowOf(store).resultIntent.getLongExtra("time", 0))
    }

    @Test
    fun rowsBoundAgainAfterAPurchaseShowOnlyTheirOwnCard() {
        val store = open()
        store.tapRow(3)
        tapInDialog(R.id.txtBuyStartPack)
        waitFor { store.row(3)?.findViewById<View>(R.id.constrainMedium)?.alpha == 0.5f }
        // The purchase redraws the list, which hands the rows out again to other positions.
        val list = store.findViewById<RecyclerView>(R.id.rvDrugstore)
        // Every row is checked only after the adapter has no pending updates and all twelve
        // holders are bound again.
        waitFor { !list.hasPendingAdapterUpdates() && (0..11).all { store.row(it) != null } }
        val cards = listOf(R.id.cnstntImgData, R.id.cnsntTextData, R.id.constrainMedium, R.id.constrantBottom3)
        // For each row, this counts how many of the four card layouts are visible.
        val shown = (0..11).map { n -> cards.count { store.row(n)!!.findViewById<View>(it).visibility == View.VISIBLE } }
        // Rows 0 to 8 each show exactly one card and rows 9 to 11 none; a reused row that kept the
        // card of its old position would count 2.
        assertEquals(List(9) { 1 } + List(3) { 0 }, shown)
        // The first nine rows each keep their heading visible after being bound again.
        val headings = (0..8).map { store.row(it)!!.findViewById<View>(R.id.txtHeadingBottom).visibility }
        assertEquals(List(9) { View.VISIBLE }, headings)
    }
}
