package com.galsavik.crack.result

import android.app.Dialog
import android.view.View
import androidx.core.content.FileProvider
import com.galsavik.crack.me
import com.galsavik.crack.stubServer
import java.text.SimpleDateFormat
import java.util.Calendar
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer

/**
 * A quiz of the seeded player played to its end (not yet marked complete): [points] scored; a two-player one is
 * against the seeded rival, who has [rivalPoints] and has finished when [rivalDone].
 */
internal fun playedQuiz(double: Boolean = false, points: Int = 30, rivalPoints: Int = 0, rivalDone: Boolean = false): Int {
    val rival = stubServer.state.userByEmail("rival@example.com")!!
    val quiz = stubServer.state.newQuiz(double, me.user_id, if (double) rival.user_id else 0)
    quiz.players.values.forEach { it.pick(1) }
    quiz.players.getValue(me.user_id).points = points
    quiz.players[rival.user_id]?.apply { this.points = rivalPoints; completed = if (rivalDone) 1 else 0 }
    return quiz.id
}

/** Where the server counts the player's shares of [type] ("T" or "S") today. */
internal fun shareKey(type: String) = "${me.user_id}/${SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().time)}/$type"

/** The showing dialog that holds a view [id]. */
internal fun shownDialogWith(id: Int): Dialog? = ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && it.findViewById<View>(id) != null }

/**
 * FileProvider keeps each authority's roots in a static cache, which outlives a test's data folder under
 * Robolectric; forgotten here so that the share screenshots of this test resolve.
 */
internal fun forgetFileProviderRoots() {
    (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
}

/** The game's sounds (R.raw, silent placeholders) as media of one second, which Robolectric cannot read for itself. */
internal fun playableSounds() = ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) }
