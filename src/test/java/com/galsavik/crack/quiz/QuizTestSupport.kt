package com.galsavik.crack.quiz

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.galsavik.crack.R
import com.galsavik.crack.app
import com.galsavik.crack.main.view.QuestionAnswerActivity.QuestionActivity
import com.galsavik.crack.me
import com.galsavik.crack.stubServer
import com.galsavik.crack.utils.PrefHelper
import com.galsavik.crack.waitFor
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowActivity
import stubserver.Auth
import stubserver.Route
import stubserver.obj
import stubserver.ok
import java.time.Duration

/** A quiz in Cardiology (category 1) as GotCategorySpinActivity creates it: solo, or a battle against the rival. */
fun newQuiz(double: Boolean = false): Int {
    PrefHelper(app).gametype = if (double) "Battle" else "Solo"
    val quiz = stubServer.state.newQuiz(double, me.user_id, if (double) 2 else 0)
    quiz.players[me.user_id]!!.pick(1)
    return quiz.id
}

/** The quiz screen as DrugiqCongratulationActivity starts it (no source, no ongoing question), with its first question up. */
fun play(quizId: Int, level: Int = 1): QuestionActivity {
    val intent = Intent(app, QuestionActivity::class.java).putExtra("source", "null").putExtra("cat", "Cardiology")
        .putExtra("catID", 1).putExtra("quizId", quizId).putExtra("currentLevel", level)
        .putExtra("totalQuizTimeStop", 0).putExtra("OngoingQuestion", "null")
    return Robolectric.buildActivity(QuestionActivity::class.java, intent).setup().get().also { q -> waitFor { q.text(R.id.txtQuestion).isNotEmpty() } }
}

fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

val optionIds = listOf(R.id.txtOption1, R.id.txtOption2, R.id.txtOption3, R.id.txtOption4)

/** The seed question on screen. */
internal fun QuestionActivity.shown() = stubServer.state.questions.first { it.question == text(R.id.txtQuestion) }

/** Taps the right option, or a wrong one. */
fun QuestionActivity.answer(right: Boolean) {
    val answer = shown().answer
    findViewById<View>(optionIds[(if (right) answer else answer % 4 + 1) - 1]).performClick()
}

/** The next screen this one starts (waiting for the server's reply first). */
fun Activity.next(): ShadowActivity.IntentForResult {
    waitFor { shadowOf(this).peekNextStartedActivityForResult() != null }
    return shadowOf(this).nextStartedActivityForResult
}

/** Runs the main looper's clock forward, as time passes on the question screen. */
fun pass(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

/**
 * While [block] runs, the server's IQ map answers [percentage]: a share between two level bands (such as 50.5), which
 * the stand-in, counting whole numbers, never gives of itself.
 */
internal fun <T> iqMapAnswering(percentage: Float, block: () -> T): T {
    val routes = stubServer.api.routes
    val real = routes.getValue("get-iq-map")
    routes["get-iq-map"] = Route("GET", Auth.APP) { ok(obj("iqMapPercentage" to percentage)) }
    try {
        return block()
    } finally {
        routes["get-iq-map"] = real
    }
}
