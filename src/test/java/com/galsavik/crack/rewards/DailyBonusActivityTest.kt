package com.galsavik.crack.rewards

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galsavik.crack.R
import com.galsavik.crack.app
import com.galsavik.crack.latestToastText
import com.galsavik.crack.logIn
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
        waitFor { it.list().adapter?.itemCount == 7 && it.row(0) != null }
    }

    private fun DailyBonusActivity.list() = findViewById<RecyclerView>(R.id.rvDailyBonus)

    private fun DailyBonusActivity.row(n: Int) = list().findViewHolderForAdapterPosition(n)?.itemView

    private fun DailyBonusActivity.dayText(n: Int) = row(n)!!.findViewById<TextView>(R.id.txtBonusDay).text.toString()

    @Test
    fun todaysBonusIsClaimedOnce() {
        val screen = open()
        assertEquals("0", PrefHelper(app).isCurrentDayBonusClaim())
        screen.row(0)!!.performClick()
        waitFor { latestToastText() == "You have claimed 100 Pills." }
        waitFor { screen.dayText(0) == "Claimed" }
        assertEquals(1100, me.pills)
        assertEquals("1", PrefHelper(app).isCurrentDayBonusClaim())
    }

    @Test
    fun aBonusAlreadyClaimedTodayLeavesTheNextDay() {
        stubServer.state.weeks[me.user_id] = BonusWeek(LocalDate.now()).apply { claimed[1] = LocalDate.now() }
        val screen = open()
        assertEquals("1", PrefHelper(app).isCurrentDayBonusClaim())
        screen.row(0)!!.performClick()
        assertEquals(0, ShadowToast.shownToastCount())
        screen.row(1)!!.performClick()
        waitFor { latestToastText() == "You have already claimed today's bonus. Come back tomorrow." }
        assertEquals("Day 2", screen.dayText(1))
        assertEquals(listOf(1000, 2), listOf(me.pills, me.respin))
    }
}
