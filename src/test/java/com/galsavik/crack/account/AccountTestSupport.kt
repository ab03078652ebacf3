package com.galsavik.crack.account

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.galsavik.crack.waitFor
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

fun Activity.tap(id: Int) = findViewById<View>(id).performClick()

/** Waits for the screen this one starts next and checks that it is [screen]. */
fun Activity.nextIntent(screen: Class<out Activity>): Intent {
    var intent: Intent? = null
    waitFor { shadowOf(this).nextStartedActivity?.also { intent = it } != null }
    assertEquals(screen.name, intent!!.component?.className)
    return intent!!
}

/** Starts the screen this one starts next, with its intent. */
inline fun <reified T : Activity> Activity.next(): T =
    Robolectric.buildActivity(T::class.java, nextIntent(T::class.java)).setup().get()

fun dialogText(id: Int): String = ShadowDialog.getLatestDialog().findViewById<TextView>(id).text.toString()
