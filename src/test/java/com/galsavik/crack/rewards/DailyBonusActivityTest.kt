/*
 * Exercises the daily bonus list. It shows the seven days of the player's bonus week from the stub
 * server, and a tap on today's row claims its reward. A flag kept in preferences says whether
 * today's bonus has been taken: "0" before a claim, "1" after. Each test opens the screen and
 * waits until all seven rows exist and the first is bound; then it taps rows or rebinds one
 * directly. The last test rebinds a claimed row as another day, to check that binding resets every
 * part of the claimed look and not only the text.
 */
package com.galsavik.crack.rewards

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galsavik.crack.R
import com.galsavik.crack.app
import com.galsavik.crack.latestToastText
import com.galsavik.crack.logIn
import com.galsavik.crack.main.adapter.DailyBonusNewAdapter
import com.galsavik.crack.main.view.rewardsActivity.DailyBonusActivity
import com.galsavik.crack.me
import com.galsavik.crack.stubServer
import com.galsavik.crack.utils.PrefHelper
import com.galsavik.crack.waitFor
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import stubserver.BonusWeek
import java.time.LocalDate

@RunWith(RobolectricTestRunner::class)
class DailyBonusActivityTest {
    @Before
    fun setUp() {
        stubServer.reset()
        logIn()
    }

    /** Opens the screen as FreeRewardsActivity does, and waits for the week's seven days. */
    private fun open() = Robolectric.buildActivity(DailyBonusActivity::class.java).setup().get().also {
        // A count of seven is not enough on its own, because row views are laid out afterwards, so
        // the test also waits for the first view holder.
        waitFor { it.list().adapter?.itemCount == 7 && it.row(0) != null }
    }

    private fun DailyBonusActivity.list() = findViewById<RecyclerView>(R.id.rvDailyBonus)

    /**
     * This is null while the row at that position has no laid-out view.
     */
    private fun DailyBonusActivity.row(n: Int) = list().findViewHolderForAdapterPosition(n)?.itemView

    private fun DailyBonusActivity.dayText(n: Int) = row(n)!!.findViewById<TextView>(R.id.txtBonusDay).text.toString()

    @Test
    fun todaysBonusIsClaimedOnce() {
        val screen = open()
        // Before any claim, the flag reads "0".
        assertEquals("0", PrefHelper(app).isCurrentDayBonusClaim())
        screen.row(0)!!.performClick()
        // Claiming gives 100 pills, so 1000 becomes 1100, and the row text turns to "Claimed".
        waitFor { latestToastText() == "You have claimed 100 Pills." }
        waitFor { screen.dayText(0) == "Claimed" }
        assertEquals(1100, me.pills)
        assertEquals("1", PrefHelper(app).isCurrentDayBonusClaim())
    }

    @Test
    fun aBonusAlreadyClaimedTodayLeavesTheNextDay() {
        // The week starts today, and its first day, shown in row 0, is already claimed today.
        stubServer.state.weeks[me.user_id] = BonusWeek(LocalDate.now()).apply { claimed[1] = LocalDate.now() }
        val screen = open()
        assertEquals("1", PrefHelper(app).isCurrentDayBonusClaim())
        screen.row(0)!!.performClick()
        // Tapping a day that is already claimed shows nothing at all, not even a toast.
        assertEquals(0, ShadowToast.shownToastCount())
        screen.row(1)!!.performClick()
        // Day 2 is refused because today's claim is taken.
        waitFor { latestToastText() == "You have already claimed today's bonus. Come back tomorrow." }
        assertEquals("Day 2", screen.dayText(1))
        // Its text stays "Day 2", and the pills (1000) and respins (2) are untouched.
        assertEquals(listOf(1000, 2), listOf(me.pills, me.respin))
    }

    @Test
    fun aRowOfAClaimedDayReusedForAnUnclaimedDayLosesTheClaimedLook() {
        stubServer.state.weeks[me.user_id] = BonusWeek(LocalDate.now()).apply { claimed[1] = LocalDate.now() }
        val screen = open()
        // The holder of the claimed row is kept so it can be rebound as another day.
        val claimedRow = screen.list().findViewHolderForAdapterPosition(0)!!
        // The colour of an unclaimed day is recorded as the reference for the rebound row.
        val unclaimedDayColor = screen.row(1)!!.findViewById<TextView>(R.id.txtBonusDay).currentTextColor
        assertEquals(View.VISIBLE, claimedRow.itemView.findViewById<View>(R.id.imgClaimed).visibility)
        // The list reuses the row for day 2, as it does with rows scrolled out of sight.
        (screen.list().adapter as DailyBonusNewAdapter).bindViewHolder(claimedRow as DailyBonusNewAdapter.DailyBonusViewHolder, 1)
        // Rebinding as day 2 must hide the claimed tick and restore the unclaimed colour.
        assertEquals("Day 2", claimedRow.itemView.findViewById<TextView>(R.id.txtBonusDay).text.toString())
        assertEquals(View.GONE, claimedRow.itemView.findViewById<View>(R.id.imgClaimed).visibility)
        assertEquals(unclaimedDayColor, claimedRow.itemView.findViewById<TextView>(R.id.txtBonusDay).currentTextColor)
    }
}
