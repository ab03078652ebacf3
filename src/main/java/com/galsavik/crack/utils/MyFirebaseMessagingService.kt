/*
 * Turns Firebase Cloud Messaging pushes into system notifications whose tap opens a game, result
 * or dashboard screen. onMessageReceived copies the payload into the instance fields, and the
 * quizDetails JSON is parsed by Gson into NotiDetails. It then calls showNotification with a type
 * code, and that method picks the target activity and its extras. createNotification builds and
 * posts the notification, reading title, body and picture from those same fields, so a key missing
 * from one message keeps the value left by an earlier message. Every received message ends with a
 * local "notificationCount" broadcast.
 */
package com.galsavik.crack.utils

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.TaskStackBuilder
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log

import androidx.core.app.NotificationCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.galsavik.crack.R
import com.galsavik.crack.data.model.notiModel.NotiDetails
import com.galsavik.crack.data.model.notification.UpdateQuizNotificationRequest
import com.galsavik.crack.data.model.notification.UserOngoingQuizForNotificationRequest
import com.galsavik.crack.main.view.DrugiqCongratulationActivity
import com.galsavik.crack.main.view.GameActivities.TwoPlayerBattleActivity
import com.galsavik.crack.main.view.WinLosseactivity.GameResultActivity
import com.galsavik.crack.main.view.WinLosseactivity.WinActivity
import com.galsavik.crack.main.view.mainActivities.DashboardActivity
import com.galsavik.crack.main.view.notification.AllNotificationActivity

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.json.JSONObject

class MyFirebaseMessagingService : FirebaseMessagingService() {

    /**
     * Created in onCreate; being lateinit, it must not be read before onCreate has run.
     */
    lateinit var pref: PrefHelper
    private lateinit var notificationManager: NotificationManager
    /**
     * The notification* fields are written by onMessageReceived and read later by
     * showNotification, createNotification and the API methods. They live as long as the service
     * instance, so they are shared across messages.
     */
    private var notificationTitle: String = ""
    private var notificationBody: String = ""
    private var notificationQuizDetails: String = ""
    /**
     * 0 until a message whose details carry a quiz_id has been parsed.
     */
    private var notificationQuiz_id: Int = 0
    private var notificationFull_name: String = ""
    private var notificationUser_id: Int = 0
    /**
     * An empty string means no picture, and createNotification then skips the image download
     * entirely.
     */
    private var notificationProfile_pic: String = ""
    private var notificationType: String = ""
    private var notificationUsername: String = ""
    /**
     * Passed to launch in the "QL" branch, so exceptions that escape that coroutine are logged
     * rather than crashing the process.
     */
    lateinit var myHandler: CoroutineExceptionHandler

    override fun onCreate() {
        super.onCreate()
        pref = PrefHelper(this)
        notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Built on AbstractCoroutineContextElement with the CoroutineExceptionHandler key, so it
        // can be added to a coroutine context like a normal handler.
        myHandler = object : AbstractCoroutineContextElement(CoroutineExceptionHandler),
            CoroutineExceptionHandler {
            override fun handleException(context: CoroutineContext, exception: Throwable) {
                // Log the exception, but don't crash the app
                Log.e("CoroutineException", "Exception handled: ${exception.localizedMessage}")
            }
        }


    }

    /**
     * NONE means Glide neither reads nor writes its disk cache, so each picture is fetched again.
     * This property is initialised at construction, before onCreate.
     */
    private val glideOptions: RequestOptions = RequestOptions()
        .diskCacheStrategy(DiskCacheStrategy.NONE)


    /**
     * Called by FCM when the registration token changes.
     */
    override fun onNewToken(token: String) {
        Log.d("Token", "Refreshed token: $token")
        sendRegistrationToServer(token)
    }

    /**
     * Writes the token to the debug log.
     */
    private fun sendRegistrationToServer(token: String?) {
        Log.d("Register", "sendRegistrationTokenToServer($token)")
    }

    /**
     * A message may carry both a data map and a notification part, and both blocks below can run,
     * posting two notifications for one message.
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)

        if (remoteMessage.data.isNotEmpty()) {
            Log.d("message", "Message data payload: " + remoteMessage.data)

            // Each key is copied only when present, so a message without "title" shows the
            // previous title.
            if (remoteMessage.data["title"] != null) {
                notificationTitle = remoteMessage.data["title"]!!
            }
            if (remoteMessage.data["body"] != null) {
                notificationBody = remoteMessage.data["body"]!!
            }
            if (remoteMessage.data["quizDetails"] != null) {
                notificationQuizDetails = remoteMessage.data["quizDetails"]!!
            }

            val gson = Gson()
            val type = object : TypeToken<NotiDetails>() {}.type

            // If the details string parses to null, the data block posts no notification.
            // notificationQuizDetails also keeps the last value, so a data message without
            // "quizDetails" re-parses the previous details.
            if (gson.fromJson<NotiDetails>(notificationQuizDetails, type) != null) {
                val notiDetail = gson.fromJson<NotiDetails>(
                    notificationQuizDetails, type
                )
                notificationQuiz_id = notiDetail.quiz_id
                notificationFull_name = notiDetail.full_name
                notificationUser_id = notiDetail.user_id
                // A null or empty profile_pic becomes "", which later means no large image.
                if (!notiDetail.profile_pic.isNullOrEmpty()) {
                    notificationProfile_pic = notiDetail.profile_pic
                } else {
                    notificationProfile_pic = ""
                }
                notificationType = notiDetail.type
                notificationUsername = notiDetail.username

                // The type string comes from the parsed details. A value matching no branch of
                // showNotification posts nothing.
                showNotification(notificationType)
            }

        }

        // This is the notification part of the message. Its title, body and image URL overwrite
        // the same fields, and it is always routed as "consoleNoti" to the dashboard.
        remoteMessage.notification?.let {
            Log.d("TAG", "Message Notification Body: ${it.body}")
            it.title?.let {
                notificationTitle = it.toString()
            }
            it.body?.let {
                notificationBody = it.toString()
            }
            it.imageUrl?.let {
                notificationProfile_pic = it.toString()
            }

            showNotification("consoleNoti")
        }
        // Sent for every message, whether or not a notification was posted.
        sendNotificationCountBroadcast()
        System.out.print(remoteMessage)
    }

    /**
     * Each branch first checks isNetworkAvailable and shows a toast instead of a notification when
     * it returns false. Each type uses its own notification id, so a new message of the same type
     * replaces the previous one on screen.
     */
    private fun showNotification(notificationType: String) {
        when (notificationType) {
            "CQ" -> { // challenge
                if (isNetworkAvailable(this)) {
                    val intent = Intent(this, TwoPlayerBattleActivity::class.java)
                    intent.putExtra("quizId", notificationQuiz_id)
                    intent.putExtra("source", "notiSource")
                    intent.putExtra("profilePic", notificationProfile_pic)
                    intent.putExtra("gametype", "YourTurn")
                    intent.putExtra("opponentName", notificationUsername)
                    intent.putExtra("opponentId", notificationUser_id)
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

                    val pendingIntent = getPendingIntent(intent)
                    createNotification(pendingIntent, ConstantUtils.NOTIFICATION_ID_CQ, intent)
                } else {
                    showToasts(this, "Please check your internet connection and try again.")
                }

            }
            "QL" -> {  //level_up
                if (isNetworkAvailable(this)) {
                    val intent = Intent(this, AllNotificationActivity::class.java)

                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    CoroutineScope(Dispatchers.Main).launch(myHandler) {
                        try {
                            // The quiz id is turned into a String here and back into an Int inside
                            // the call. Exceptions thrown by the call, including JSON errors from
                            // an error body, are caught here and passed to showMessageInternet.
                            userOngoingQuizForNotiApi(notificationQuiz_id.toString())
                        } catch (e: Exception) {
                            showMessageInternet(this@MyFirebaseMessagingService, e)
                        }
                    }
                    val pendingIntent = getPendingIntent(intent)


                    createNotification(pendingIntent, ConstantUtils.NOTIFICATION_ID_QL, intent)
                } else {
                    showToasts(this, "Please check your internet connection and try again.")
                }

            }
            "W" -> { // win
                // Win and loss carry the same extras as the challenge except "gametype". Adding
                // the flag before or after the extras makes no difference.
                if (isNetworkAvailable(this)) {
                    val intent = Intent(this, WinActivity::class.java)
                    intent.putExtra("quizId", notificationQuiz_id)
                    intent.putExtra("source", "notiSource")
                    intent.putExtra("profilePic", notificationProfile_pic)
                    intent.putExtra("opponentName", notificationUsername)
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    intent.putExtra("opponentId", notificationUser_id)

                    val pendingIntent = getPendingIntent(intent)

                    createNotification(pendingIntent, ConstantUtils.NOTIFICATION_ID_W, intent)
                } else {
                    showToasts(this, "Please check your internet connection and try again.")
                }

            }
            "L" -> { // loss
                if (isNetworkAvailable(this)) {
                    val intent = Intent(this, GameResultActivity::class.java)
                    intent.putExtra("quizId", notificationQuiz_id)
                    intent.putExtra("source", "notiSource")
                    intent.putExtra("profilePic", notificationProfile_pic)
                    intent.putExtra("opponentName", notificationUsername)
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    intent.putExtra("opponentId", notificationUser_id)

                    val pendingIntent = getPendingIntent(intent)

                    createNotification(pendingIntent, ConstantUtils.NOTIFICATION_ID_L, intent)
                } else {
                    showToasts(this, "Please check your internet connection and try again.")
                }

            }
            "consoleNoti" -> { // console message
                // Console messages open the dashboard with no extras.
                if (isNetworkAvailable(this)) {
                    val intent = Intent(this, DashboardActivity::class.java)
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

                    val pendingIntent = getPendingIntent(intent)

                    createNotification(pendingIntent, ConstantUtils.NOTIFICATION_ID_CONSOLE_NOTI, intent)
                } else {
                    showToasts(this, "Please check your internet connection and try again.")
                }

            }
        }
    }

    /**
     * Asks the server for the state of the quiz, using the stored auth token as a Bearer header.
     * Only an HTTP 200 with current_level 0 leads to a notification.
     */
    private suspend fun userOngoingQuizForNotiApi(
        notificationQuiz_id: String
    ) {
        val request = UserOngoingQuizForNotificationRequest(notificationQuiz_id.toInt())
        val response = RetrofitFactory.getApi()
            .userOngoingQuizForNotification("Bearer ${pref.getAuthToken()}", request)
        if (response.code() == 200) {

            // body() is non-null-asserted for every field read, so a 200 response with an empty
            // body throws here, and the caller's catch handles it.
            if (response.body()!!.current_level == 0) {
                var intent =
                    Intent(this, DrugiqCongratulationActivity::class.java)
                intent.putExtra("cat", response.body()!!.category_name)
                intent.putExtra("catID", response.body()!!.current_category_id)
                intent.putExtra("quizId", response.body()!!.quiz_id)
                // An empty game type is sent to the congratulation screen, in contrast to
                // "YourTurn" for challenges.
                intent.putExtra("gametype", "")
                intent.putExtra("opponentId", response.body()!!.opponent_user_id)
                intent.putExtra("source", "notiSource")
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                val pendingIntent = getPendingIntent(intent)


                createNotification(pendingIntent, ConstantUtils.NOTIFICATION_ID_QL, intent)

            } else {
                Log.i("Game started", "Game has already started!")
            }
        } else {
            pref.hideProgress()
            // The error body is expected to be a JSON object with a "message" string. If it is
            // not, JSONObject or getString throws.
            val jObjError = JSONObject(response.errorBody()?.string()!!)
            // 401 and 403 lead to showDialogBlock, and every other non-200 code leads to a toast.
            if (response.code() == 401 || response.code() == 403) {
                showDialogBlock(this, jObjError.getString("message"))
            } else {
                showToasts(this, jObjError.getString("message"))
            }
        }
    }

    /**
     * On a 200 response it chooses by type and level. A "CQ" challenge stores the opponent details
     * in PrefHelper and posts the battle notification. Level 0 starts the congratulation activity
     * directly. In every other case it only logs.
     */
    private suspend fun updateNotificationApi(
        notificationQuiz_id: String,
        notificationType: String?,
        currentLevel: Int,
        categoryName: String,
        currentCategoryId: Int
    ) {
        val request = UpdateQuizNotificationRequest(notificationQuiz_id.toInt())
        val response = RetrofitFactory.getApi()
            .updateQuizNotification("Bearer ${pref.getAuthToken()}", request)
        if (response.code() == 200) {
            if (notificationType == "CQ") { // challenge
                notificationProfile_pic?.let {
                    pref.setOpponentProfileImage(it)
                }
                pref.setOpponentName(notificationUsername)
                PrefHelper(this).setGametype("YourTurn")
                val intent = Intent(this, TwoPlayerBattleActivity::class.java)
                intent.putExtra("quizId", notificationQuiz_id.toInt())
                intent.putExtra("source", "notiSource")
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                pref.setOpponentId(notificationUser_id)
                val pendingIntent = getPendingIntent(intent)

                createNotification(pendingIntent, ConstantUtils.NOTIFICATION_ID_CQ, intent)
            } else if (currentLevel == 0) {
                PrefHelper(this).setGametype("")
                pref.setOpponentId(notificationUser_id)
                startActivity(
                    Intent(this, DrugiqCongratulationActivity::class.java)
                        .putExtra("cat", categoryName)
                        .putExtra("catID", currentCategoryId)
                        .putExtra("quizId", notificationQuiz_id)

                )
            } else {
                Log.i("Game started", "Game has already started!")
            }
        } else {
            val jObjError = JSONObject(response.errorBody()?.string()!!)
            if (response.code() == 401 || response.code() == 403) {
                showDialogBlock(this, jObjError.getString("message"))
            } else {
                showToasts(this, jObjError.getString("message"))
            }
        }
    }

    /**
     * Makes sure the channel exists, then wraps intent in an immutable activity PendingIntent with
     * request code 0. PendingIntents match on target and request code, not extras.
     * FLAG_UPDATE_CURRENT therefore overwrites the extras of an earlier notification for the same
     * activity. Example: two "W" messages for quiz 5 and then quiz 9 both open quiz 9.
     */
    private fun createNotification(pendingIntent: PendingIntent, notificationId: Int, intent: Intent) {
        buildNotificationChannel()
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        val contentIntent = PendingIntent.getActivity(
            this,
            0,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        val builder = NotificationCompat.Builder(this, ConstantUtils.CHANNEL_ID).apply {
            setSmallIcon(R.mipmap.app_icon)
            setContentTitle(notificationTitle)
            setContentText(notificationBody)
            // BigTextStyle shows the whole body when expanded. A successful image load later
            // replaces it with BigPictureStyle.
            setStyle(NotificationCompat.BigTextStyle().bigText(notificationBody))
            setContentIntent(contentIntent)
            // No default sound, vibration or lights from the builder. On API 26 and above, the
            // channel decides these.
            setDefaults(0)
            // Priority applies below API 26; from API 26 the channel's IMPORTANCE_HIGH applies
            // instead.
            priority = NotificationCompat.PRIORITY_HIGH
            setShowWhen(true)
            setAutoCancel(true)
        }
        // The download blocks this call until Glide returns or fails, so the notification is
        // posted only after that.
        if (notificationProfile_pic.length > 0) {
            loadLargeImgBitmap(
                builder,
                notificationProfile_pic
            )
        }

        val notification = builder.build()

        // notify with an id that is already showing replaces that notification.
        notificationManager.notify(notificationId, notification)
    }

    /**
     * Channels exist only from API 26 (O). Creating a channel whose id already exists is allowed,
     * and it keeps the importance the user has set.
     */
    private fun buildNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationChannel = NotificationChannel(
                ConstantUtils.CHANNEL_ID,
                "Pharmacy Crack",
                NotificationManager.IMPORTANCE_HIGH
            )
            notificationChannel.description = "Pharmacy Crack"
            notificationChannel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
            notificationChannel.setShowBadge(true)
            notificationManager.createNotificationChannel(notificationChannel)
        }
    }

    /**
     * An empty URL becomes null, so Glide loads the placeholder drawable instead.
     */
    private fun loadLargeImgBitmap(builder: NotificationCompat.Builder, photoUrl: String?) {
        val photo = if (photoUrl == "") {
            null
        } else {
            photoUrl
        }
        try {
            val futureTarget = Glide.with(this)
                .applyDefaultRequestOptions(glideOptions)
                .asBitmap()
                .load(photo ?: R.drawable.placeholder)
                .placeholder(R.drawable.placeholder)
                .fallback(R.drawable.placeholder)
                .submit()

            // get() blocks the calling thread until the bitmap is decoded or the load fails. A
            // failure throws, and the catch below leaves the builder without an image.
            val bitmap = futureTarget.get()
            // Releases the Glide target once the bitmap has been taken, so the request's resources
            // can be reused.
            Glide.with(this).clear(futureTarget)

            if (bitmap != null && bitmap.toString() != "") {
                // The same bitmap serves as the large icon and the expanded picture, with a fixed
                // summary line.
                builder.setLargeIcon(bitmap)
                builder.setStyle(
                    NotificationCompat.BigPictureStyle()
                        .bigPicture(bitmap)
                        .setSummaryText("Start Playing Game")
                )
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * TaskStackBuilder adds the parent activities declared for the target, so Back from the opened
     * screen goes to its parent. The result is built with request code 0 and is immutable.
     */
    private fun getPendingIntent(intent: Intent): PendingIntent {
        val stackBuilder = TaskStackBuilder.create(this)
        stackBuilder.addNextIntentWithParentStack(intent)
        return stackBuilder.getPendingIntent(
            0,
            PendingIntent.FLAG_IMMUTABLE
        )

    }

    private fun sendNotificationCountBroadcast() {
        // This has an action and no extras. Only receivers registered with LocalBroadcastManager
        // in this process receive it.
        val intent = Intent("notificationCount")

        //send broadcast
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
    }

}
