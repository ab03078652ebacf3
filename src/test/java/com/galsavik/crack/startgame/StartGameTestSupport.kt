package com.galsavik.crack.startgame

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galsavik.crack.app
import com.galsavik.crack.stubServer
import com.galsavik.crack.utils.PrefHelper
import com.galsavik.crack.waitFor
import org.junit.Assert.assertEquals
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

val pref get() = PrefHelper(app)

/** The categories of the server's seed with these ids, cached in pref as StartGameActivity caches get-master-category. */
fun cacheCategories(vararg ids: Int) {
    pref.listCategory = stubserver.StubServer.gson.toJson(stubServer.state.categories.filter { it.id in ids })
}

/** Waits until [activity] starts a screen, checks that it is [screen] and gives its intent. */
fun nextScreen(activity: Activity, screen: Class<*>): Intent {
    waitFor { shadowOf(activity).peekNextStartedActivity() != null }
    val intent = shadowOf(activity).nextStartedActivity
    assertEquals(screen.name, intent.component!!.className)
    return intent
}

/** Row [n] of a list, once it is shown. */
fun Activity.row(list: Int, n: Int): View {
    val rv = findViewById<RecyclerView>(list)
    waitFor { rv.findViewHolderForAdapterPosition(n) != null }
    return rv.findViewHolderForAdapterPosition(n)!!.itemView
}

fun Activity.tap(id: Int) = findViewById<View>(id).performClick()

fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

/** Taps Spin on the wheel and lets it turn until it stops. */
fun Activity.spin() {
    tap(com.galsavik.crack.R.id.txtSpinWheel)
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
}

/** The message of the dialog on screen (dialog_block_admin), once it shows over the progress dialog. */
fun dialogMessage(): String {
    var message: TextView? = null
    waitFor {
        message = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.findViewById(com.galsavik.crack.R.id.txtMessageAdminBlock)
        message != null
    }
    return message!!.text.toString()
}
