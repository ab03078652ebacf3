package com.galsavik.crack.notification

import android.app.Notification
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.os.Looper
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.galsavik.crack.app
import com.galsavik.crack.latestToastText
import com.galsavik.crack.logIn
import com.galsavik.crack.main.view.GameActivities.TwoPlayerBattleActivity
import com.galsavik.crack.stubServer
import com.galsavik.crack.utils.MyFirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class MyFirebaseMessagingServiceTest {
    private var counted = 0

    @Before
    fun setUp() {
        stubServer.reset()
        logIn()
        LocalBroadcastManager.getInstance(app).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) { counted++ }
        }, IntentFilter("notificationCount"))
    }

    private fun newService() = Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get()

    /** Delivers rileyrx's challenge to [quiz] (with his picture [pic]) as FCM does: on a thread of its own, to a created service. */
    private fun pushChallenge(quiz: Int = 301, pic: String = "", service: MyFirebaseMessagingService = newService()) {
        val message = RemoteMessage.Builder("player@fcm.googleapis.com").setData(mapOf(
            "title" to "New challenge", "body" to "rileyrx has challenged you to a quiz battle!",
            "quizDetails" to """{"quiz_id":$quiz,"full_name":"Riley Rx","user_id":2,"profile_pic":"$pic","type":"CQ","username":"rileyrx"}""",
        )).build()
        thread { service.onMessageReceived(message) }.join()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun aChallengePushPostsTheNotificationThatOpensTheBattle() {
        pushChallenge()
        val posted = notifications().getNotification(4)
        assertEquals("New challenge", posted.extras.getString(Notification.EXTRA_TITLE))
        val battle = shadowOf(posted.contentIntent).savedIntent
        assertEquals(TwoPlayerBattleActivity::class.java.name, battle.component?.className)
        assertEquals(listOf(301, 2), listOf(battle.getIntExtra("quizId", 0), battle.getIntExtra("opponentId", 0)))
        assertEquals(listOf("notiSource", "YourTurn", "rileyrx"),
            listOf("source", "gametype", "opponentName").map { battle.getStringExtra(it) })
        assertEquals(1, counted)
    }

    @Test
    fun aSecondChallengesNotificationOpensItsOwnQuiz() {
        pushChallenge(301)
        pushChallenge(302)
        notifications().getNotification(4).contentIntent.send()
        assertEquals(302, shadowOf(app).nextStartedActivity.getIntExtra("quizId", 0))
    }

    @Test
    fun aChallengeFromAPlayerWithNoPictureCarriesNoneFromTheLastChallenge() {
        val service = newService()
        pushChallenge(301, "http://127.0.0.1:9/riley.png", service)
        pushChallenge(302, "", service)
        notifications().getNotification(4).contentIntent.send()
        assertEquals("", shadowOf(app).nextStartedActivity.getStringExtra("profilePic"))
    }

    @Test
    fun aPushWhileOfflinePostsNothingAndSaysSo() {
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        pushChallenge()
        assertEquals(0, notifications().size())
        assertEquals("Please check your internet connection and try again.", latestToastText())
        assertEquals(1, counted)
    }
}
