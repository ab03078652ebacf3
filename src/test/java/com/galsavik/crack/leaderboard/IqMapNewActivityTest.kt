package com.galsavik.crack.leaderboard

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galsavik.crack.R
import com.galsavik.crack.account.nextIntent
import com.galsavik.crack.account.tap
import com.galsavik.crack.logIn
import com.galsavik.crack.main.view.mainActivities.DashboardActivity
import com.galsavik.crack.main.view.mainActivities.IqMapNewActivity
import com.galsavik.crack.stubServer
import com.galsavik.crack.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class IqMapNewActivityTest {

    private fun openAtLevel2(): IqMapNewActivity {
        stubServer.reset()
        logIn()
        // 25 falls in level 2 (16.8-33.4); the rival (55) is on level 4.
        stubServer.state.userByEmail("player@example.com")!!.iq = 25f
        // The dashboard starts it with no extras.
        val map = Robolectric.buildActivity(IqMapNewActivity::class.java).setup().get()
        // The first two of the seven levels fit on the screen.
        waitFor { map.findViewById<RecyclerView>(R.id.rvIqMapNew).findViewHolderForAdapterPosition(1) != null }
        return map
    }

    @Test
    fun pointerOnTheLevelOfThePercentageThenContinueToTheDashboard() {
        val map = openAtLevel2()
        val list = map.findViewById<RecyclerView>(R.id.rvIqMapNew)
        val rows = (0..1).map { list.findViewHolderForAdapterPosition(it)!!.itemView }
        assertEquals(listOf(View.GONE, View.VISIBLE), rows.map { it.findViewById<View>(R.id.clPointer).visibility })
        assertEquals(listOf(View.VISIBLE, View.VISIBLE), rows.map { it.findViewById<View>(R.id.constOpen).visibility })
        assertEquals("P", rows[1].findViewById<TextView>(R.id.txtOpenFirstFriend).text.toString())
        map.tap(R.id.btnContinueIQMap)
        map.nextIntent(DashboardActivity::class.java)
        assertTrue(map.isFinishing)
    }

    @Test
    fun aPercentageBetweenTheBandsStillPlacesThePointer() {
        val map = openAtLevel2()
        val list = map.findViewById<RecyclerView>(R.id.rvIqMapNew)
        // A server's percentage with a fraction, between the first two bands (the stand-in gives whole numbers).
        IqMapNewActivity.iqMapPercentage = "50.5"
        list.adapter!!.notifyDataSetChanged()
        waitFor { !list.hasPendingAdapterUpdates() && list.findViewHolderForAdapterPosition(1) != null }
        val rows = (0..1).map { list.findViewHolderForAdapterPosition(it)!!.itemView }
        // Levels 1 and 2 are passed; the pointer is on level 3, the lower band's, and level 4 is closed.
        assertEquals(listOf(View.GONE, View.GONE), rows.map { it.findViewById<View>(R.id.clPointer).visibility })
        assertEquals(listOf(View.GONE, View.GONE), rows.map { it.findViewById<View>(R.id.constClose).visibility })
        list.scrollToPosition(3)
        waitFor { list.findViewHolderForAdapterPosition(3) != null && list.findViewHolderForAdapterPosition(2) != null }
        val (level3, level4) = (2..3).map { list.findViewHolderForAdapterPosition(it)!!.itemView }
        assertEquals(listOf(View.VISIBLE, View.VISIBLE, View.GONE),
            listOf(R.id.constOpen, R.id.clPointer, R.id.constClose).map { level3.findViewById<View>(it).visibility })
        assertEquals(listOf(View.GONE, View.GONE, View.VISIBLE),
            listOf(R.id.constOpen, R.id.clPointer, R.id.constClose).map { level4.findViewById<View>(it).visibility })
    }
}
