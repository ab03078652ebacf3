package com.galsavik.crack.main.view.loginSignUpActivity

import android.content.Context
import com.galsavik.crack.utils.PrefHelper
import com.google.firebase.FirebaseApp
import com.google.firebase.messaging.FirebaseMessaging
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Stores the account that a log in or a sign-up returned; the later screens read these values.
 * The user's own referral code is kept as the promo code that their invite links carry.
 */
internal fun PrefHelper.saveLoggedInUser(
    authToken: String,
    userId: Int,
    userName: String,
    profilePic: String,
    playfabId: String?,
    referralCode: String
) {
    this.authToken = authToken
    this.userId = userId
    this.userName = userName
    this.profilePic = profilePic
    this.playfabId = playfabId ?: ""
    this.promoCode = referralCode
}

/**
 * The FCM registration token that the server sends pushes to; "" when Firebase gives none, as
 * without a Firebase project set up for the app.
 */
internal suspend fun Context.deviceToken(): String {
    if (FirebaseApp.getApps(this).isEmpty()) return ""
    return suspendCancellableCoroutine { cont ->
        FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
            cont.resume(if (task.isSuccessful) task.result ?: "" else "")
        }
    }
}
