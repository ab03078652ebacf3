package com.galsavik.crack

import android.Manifest
import android.os.Looper
import com.galsavik.crack.utils.PrefHelper
import io.branch.referral.Branch
import java.net.URI
import javax.net.ssl.HttpsURLConnection
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import stubserver.StubServer

/**
 * The stand-in server, started on a free port at first use, with the app's base URLs pointed at it.
 * Touch it before a screen calls the server; `stubServer.reset()` puts its state back to the seed.
 */
val stubServer: StubServer by lazy {
    // Branch's port may be chosen before the app starts (the host does), since the app reads crack.branch.url at its start.
    StubServer().start(branchPort = System.getProperty("crack.branch.url")?.let { URI(it).port } ?: 0).also {
        System.setProperty("crack.api.url", it.apiUrl)
        System.setProperty("crack.playfab.url", it.playFabUrl)
        System.setProperty("crack.s3.url", it.s3Url)
        System.setProperty("crack.branch.url", it.branchUrl)
        HttpsURLConnection.setDefaultSSLSocketFactory(it.trust.socketFactory)
    }
}

val app get() = RuntimeEnvironment.getApplication()

/** The seeded player, whom [logIn] logs in by default, in the server's state. */
internal val me get() = stubServer.state.userByEmail("player@example.com")!!

/** Runs the main looper until [condition] holds: the server's replies come in on background threads. */
fun waitFor(timeoutMs: Long = 10000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        if (System.currentTimeMillis() > end) throw AssertionError("still not so after $timeoutMs ms")
        Thread.sleep(10)
    }
}

/** Stores the account of [email] (from the server's seed) in PrefHelper, as the log in does. */
fun logIn(email: String = "player@example.com") {
    val user = stubServer.state.userByEmail(email) ?: error("no user $email in the seed")
    PrefHelper(RuntimeEnvironment.getApplication()).apply {
        authToken = user.auth_token
        userId = user.user_id
        userName = user.username
        profilePic = user.profile_pic
        playfabId = user.playfab_id
        promoCode = user.referral_code
    }
}

/**
 * Branch as the app's process starts it (CustomApplication), at the stand-in: the SDK keeps its instance in statics that
 * outlive a test's application and its activity callbacks, so a test that makes or opens links starts it anew.
 */
fun startBranch() {
    shadowOf(app).grantPermissions(Manifest.permission.INTERNET) // as a device does at install; Branch checks it
    ReflectionHelpers.callStaticMethod<Any>(Branch::class.java, "shutDown")
    Branch.setAPIUrl(stubServer.branchUrl)
    Branch.getAutoInstance(app)
}

fun latestToastText(): String? = ShadowToast.getTextOfLatestToast()
