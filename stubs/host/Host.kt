// Stands in for the Android host: runs the app in Robolectric from the launcher activity that the manifest
// declares, prints each screen (view ids and texts, dialogs, toasts) and takes typed commands from standard
// input: tap ID | tap LIST#N[/ID] | type ID TEXT | back | wait SECONDS | screen | quit;
// open URL (a link tapped in another app).
// The device's part: due alarms fire, notifications are printed and tapped (tap notification#ID[/ACTION]), the
// server's notices for the logged-in user come as pushes, and push TITLE | BODY sends one from the Firebase console.
package stubhost

import android.app.Activity
import android.app.AlarmManager
import android.app.Dialog
import android.app.Notification
import android.app.NotificationManager
import android.app.Service
import android.content.ContentProvider
import android.content.ContextWrapper
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.Looper
import android.os.SystemClock
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.AbsSpinner
import android.widget.AdapterView
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import com.galsavik.crack.stubServer
import com.galsavik.crack.utils.PrefHelper
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import stubserver.Notice
import stubserver.StubServer
import java.io.File
import java.net.ServerSocket
import java.time.Duration
import java.util.concurrent.ConcurrentLinkedQueue
import kotlin.concurrent.thread
import kotlin.system.exitProcess

/** Runs [Host] as a JUnit test, so that Robolectric sets up the Android environment (robolectric.properties) around it. */
fun main() {
    // Branch's API port is chosen before the app starts, since the app reads crack.branch.url when its process starts.
    System.setProperty("crack.branch.url", "https://127.0.0.1:${ServerSocket(0).use { it.localPort }}${StubServer.BRANCH}")
    val result = JUnitCore().run(Host::class.java)
    result.failures.forEach { System.err.println(it.trace) }
    exitProcess(if (result.wasSuccessful()) 0 else 1)
}

/** Notes who calls finishAffinity: that also ends the activities below it in the task. */
@Implements(Activity::class)
class AffinityShadow : ShadowActivity() {
    @Implementation
    override fun finishAffinity() {
        super.finishAffinity()
        affinity += realActivity
    }

    companion object {
        val affinity = HashSet<Activity>()
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [AffinityShadow::class])
class Host {
    /** An activity on the back stack, the intent that started it, and who waits for its result. */
    private class Entry(val controller: ActivityController<*>, val intent: Intent, val caller: Activity?, val requestCode: Int) {
        val activity: Activity get() = controller.get()
        var stopped = false
    }

    private val app get() = RuntimeEnvironment.getApplication()
    private val looper get() = shadowOf(Looper.getMainLooper())
    private val stack = ArrayList<Entry>()
    private val services = ArrayList<Service>()
    private var shown: Pair<Activity?, Dialog?>? = null
    private var printed = ""
    private var toasts = 0
    private val posted = HashMap<Int, Notification>()
    private val pushes = ConcurrentLinkedQueue<Notice>()
    private val clockStart = SystemClock.elapsedRealtime()

    @Test
    fun run() {
        stubServer.log = true
        // A device without the Play Store: its billing service does not bind (Robolectric would bind any service,
        // to an empty connection), so a purchase takes the app's own failure path, as on such a device.
        shadowOf(app).declareActionUnbindable("com.android.vending.billing.InAppBillingService.BIND")
        // The raw sounds are silent placeholders that Robolectric cannot read: one second of media each.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) }
        println("stand-in server: ${stubServer.apiUrl} and ${stubServer.playFabUrl}")
        stubServer.state.onNotice = { pushes += it }
        println("Branch's stand-in: ${stubServer.branchUrl}")
        // The permissions the manifest asks for are granted, as a device does at install (Branch checks INTERNET).
        app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PERMISSIONS).requestedPermissions?.let {
            shadowOf(app).grantPermissions(*it)
        }
        // The manifest's content providers start with the app, as on a device (Picasso takes its context from one).
        app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers?.forEach {
            @Suppress("UNCHECKED_CAST")
            Robolectric.buildContentProvider(Class.forName(it.name) as Class<ContentProvider>).create(it)
        }
        val main = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        val launcher = app.packageManager.queryIntentActivities(main, 0).firstOrNull()?.activityInfo
            ?: error("the manifest declares no MAIN/LAUNCHER activity")
        start(Intent(main).setClassName(launcher.packageName, launcher.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), null, -1)
        follow(1500)
        val input = System.`in`.bufferedReader()
        val echo = System.console() == null
        while (stack.isNotEmpty()) {
            print("> ")
            System.out.flush()
            val line = input.readLine()?.trim() ?: return println()
            if (echo) println(line)
            val words = line.split(Regex("\\s+"), limit = 3)
            try {
                when (words[0]) {
                    "" -> continue
                    "tap" -> tap(words.getOrElse(1) { "" })
                    "type" -> type(words.getOrElse(1) { "" }, words.getOrElse(2) { "" })
                    "back" -> dialog().let { if (it != null) it.onBackPressed() else stack.last().activity.onBackPressed() }
                    "wait" -> wait(words.getOrNull(1)?.toDoubleOrNull() ?: 1.0)
                    "push" -> push(line.removePrefix("push").trim())
                    "screen" -> printed = ""
                    "quit" -> return removeTask()
                    "open" -> open(words.getOrElse(1) { "" })
                    else -> println("commands: tap ID | tap LIST#N[/ID] | tap notification#ID[/ACTION] | type ID TEXT | back | " +
                        "wait SECONDS | push TITLE | BODY | screen | open URL | quit")
                }
                follow(500)
            } catch (e: Throwable) {
                println("!! the app threw $e (stack trace on stderr)")
                e.printStackTrace()
            }
            show(onlyNew = words[0] == "type")
        }
        println("(the app has no screen left)")
    }

    /** Starts the activities the app asked for, ends those it finished, until the stack holds still. */
    private fun follow(quietMs: Long) {
        settle(quietMs)
        if (fireAlarms() or deliverPushes()) settle(quietMs)
        while (true) {
            val caller = stack.lastOrNull()?.activity
            val asked = generateSequence { shadowOf(app).nextStartedActivityForResult }.toList().asReversed()
            shadowOf(app).clearNextStartedActivities()
            asked.forEach { start(it.intent, caller, it.requestCode) }
            generateSequence { shadowOf(app).nextStartedService }.toList().forEach(::startService)
            val ended = end()
            if (asked.isEmpty() && !ended) break
            settle(maxOf(quietMs, 300))
        }
        shadowOf(app).shownToasts.let { all ->
            all.drop(toasts).forEach { println("** toast: \"${toastText(it)}\"") }
            toasts = all.size
        }
        printNotifications()
        show(onlyNew = true)
    }

    private fun start(intent: Intent, caller: Activity?, requestCode: Int) {
        val name = intent.component?.className ?: app.packageManager.resolveActivity(intent, 0)?.activityInfo?.name
        val cls = name?.let { runCatching { Class.forName(it) }.getOrNull() }?.takeIf { Activity::class.java.isAssignableFrom(it) }
        if (cls == null) {
            println("(left to another app and back: ${intent.action} ${intent.dataString ?: ""} ${intent.`package` ?: ""})")
            stack.lastOrNull()?.takeIf { !it.stopped }?.controller?.apply { pause().stop().restart().resume() }
            if (intent.action == Intent.ACTION_GET_CONTENT && intent.type?.startsWith("image/") == true && caller != null && requestCode >= 0) {
                shadowOf(caller).receiveResult(intent, Activity.RESULT_OK, galleryPicture())
            }
            return
        }
        if (intent.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0) stack.forEach { it.activity.finish() }
        if (intent.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP != 0) {
            val i = stack.indexOfFirst { it.activity.javaClass == cls }
            if (i >= 0) stack.drop(i).forEach { it.activity.finish() }
        }
        val below = stack.lastOrNull()?.takeIf { !it.stopped }
        below?.controller?.pause()
        @Suppress("UNCHECKED_CAST")
        val controller = try {
            Robolectric.buildActivity(cls as Class<Activity>, intent).setup()
        } catch (e: Throwable) {
            below?.controller?.resume() // the screen below stays in use
            throw e
        }
        below?.let { it.controller.stop(); it.stopped = true }
        stack += Entry(controller, intent, caller, requestCode)
    }

    /** The device's gallery answers an image pick with a picture of its own: a small solid square, as a file. */
    private fun galleryPicture(): Intent {
        val file = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "gallery.png")
        file.parentFile!!.mkdirs()
        val picture = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.rgb(46, 125, 50)) }
        file.outputStream().use { picture.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("(the gallery gives ${file.name}, ${picture.width} x ${picture.height})")
        return Intent().setData(Uri.fromFile(file))
    }

    /** Creates a service the app starts (once, as the system does) and hands it the command. */
    private fun startService(intent: Intent) {
        val cls = Class.forName(intent.component?.className ?: return)
        @Suppress("UNCHECKED_CAST")
        val service = services.firstOrNull { it.javaClass == cls }
            ?: Robolectric.buildService(cls as Class<Service>, intent).create().get().also { services += it }
        service.onStartCommand(intent, 0, services.size)
    }

    /**
     * A link tapped in another app: the app goes to the background, then the activity that handles it per the manifest
     * gets it, as a new intent when it runs and its launch mode says so (a singleTask one ends those above it), else anew.
     */
    private fun open(url: String) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url)).addCategory(Intent.CATEGORY_BROWSABLE).setPackage(app.packageName)
        val info = app.packageManager.resolveActivity(intent, 0)?.activityInfo ?: return println("(no screen of the app opens $url)")
        intent.setClassName(info.packageName, info.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        stack.lastOrNull()?.takeIf { !it.stopped }?.let { it.controller.pause().stop(); it.stopped = true }
        val i = stack.indexOfLast { it.activity.javaClass.name == info.name }
        val single = info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK || info.launchMode == ActivityInfo.LAUNCH_SINGLE_INSTANCE ||
            (info.launchMode == ActivityInfo.LAUNCH_SINGLE_TOP && i == stack.lastIndex)
        if (i < 0 || !single) return start(intent, null, -1)
        val e = stack[i]
        stack.drop(i + 1).forEach { it.activity.finish() }
        e.controller.newIntent(intent)
        if (!end()) e.controller.restart().resume().also { e.stopped = false }
    }

    /** The user removes the app's task: the running services hear of it and get time for their calls. */
    private fun removeTask() {
        services.forEach { it.onTaskRemoved(stack.firstOrNull()?.intent) }
        settle(1000)
    }

    /** Ends the finished activities (finishAffinity: with all below); their results go back to their callers. */
    private fun end(): Boolean {
        val affinity = stack.indexOfLast { it.activity.isFinishing && it.activity in AffinityShadow.affinity }
        val gone = stack.filterIndexed { i, e -> i < affinity || e.activity.isFinishing }
        if (gone.isEmpty()) return false
        stack.removeAll(gone.toSet())
        val top = stack.lastOrNull()
        if (top?.stopped == true) top.controller.restart()
        for (e in gone) {
            if (!e.stopped) e.controller.pause().stop()
            if (e.requestCode >= 0 && stack.any { it.activity === e.caller }) {
                val result = shadowOf(e.activity)
                shadowOf(e.caller!!).receiveResult(e.intent, result.resultCode, result.resultIntent)
            }
            e.controller.destroy()
            AffinityShadow.affinity -= e.activity
        }
        if (top?.stopped == true) {
            top.controller.resume()
            top.stopped = false
        }
        return true
    }

    /** Lets replies from background threads reach the main looper, without moving the clock, until it has been quiet a while. */
    private fun settle(quietMs: Long) {
        val end = System.currentTimeMillis() + 10_000
        var quiet = 0L
        while (quiet < quietMs && System.currentTimeMillis() < end) {
            if (looper.isIdle) {
                Thread.sleep(10)
                quiet += 10
            } else {
                looper.idle()
                quiet = 0
            }
        }
    }

    /** Runs the clock forward in small steps, with short real sleeps for the background threads. */
    private fun wait(seconds: Double) {
        var left = (seconds * 1000).toLong()
        while (left > 0 && stack.isNotEmpty()) {
            looper.idleFor(Duration.ofMillis(minOf(left, 100)))
            left -= 100
            follow(20)
        }
    }

    /** The topmost dialog showing over the top activity. */
    private fun dialog(): Dialog? {
        val top = stack.lastOrNull()?.activity ?: return null
        return ShadowDialog.getShownDialogs().lastOrNull { d ->
            d.isShowing && generateSequence(d.context) { (it as? ContextWrapper)?.baseContext }.any { it === top }
        }
    }

    /** Prints the screen when it changed; with [onlyNew], only when another activity or dialog came up. */
    private fun show(onlyNew: Boolean) {
        val top = stack.lastOrNull()?.activity ?: return
        val now = top to dialog()
        if (onlyNew && now == shown) return
        shown = now
        val out = StringBuilder("== ${top.javaClass.simpleName}  (${top.javaClass.name})\n")
        val dialog = now.second
        if (dialog == null) describe(top.window.decorView, out, "  ")
        else out.append("-- dialog (${dialog.javaClass.simpleName})\n").also { describe(dialog.window!!.decorView, out, "  ") }
        if (out.toString() != printed) print(out)
        printed = out.toString()
    }

    private fun describe(v: View, out: StringBuilder, indent: String) {
        if (v.visibility != View.VISIBLE) return
        val id = idName(v) ?: "-"
        val tap = if (v.hasOnClickListeners()) " [tap]" else ""
        val line = when {
            v is EditText -> "$id [edit]: \"${if (v.transformationMethod is PasswordTransformationMethod) "*".repeat(v.length()) else v.text}\"" +
                (v.hint?.let { " (hint: $it)" } ?: "")
            v is CompoundButton -> "$id [${if (v.isChecked) "x" else " "}]: \"${flat(v.text)}\""
            v is TextView && v.text.isNotBlank() -> "$id$tap: \"${flat(v.text)}\""
            id != "-" && tap.isNotEmpty() -> "$id$tap"
            else -> null
        }
        if (line != null) out.append(indent).append(line).append(if (v.isEnabled) "" else " (disabled)").append('\n')
        if (v is RecyclerView || v is AdapterView<*>) {
            out.append("$indent$id [list, ${if (v is RecyclerView) v.adapter?.itemCount ?: 0 else (v as AdapterView<*>).count} rows]\n")
            for (i in 0 until (v as ViewGroup).childCount) {
                val row = v.getChildAt(i)
                val n = if (v is RecyclerView) v.getChildAdapterPosition(row) else (v as AdapterView<*>).firstVisiblePosition + i
                out.append("$indent  $id#$n\n")
                describe(row, out, "$indent    ")
            }
        } else if (v is ViewGroup) {
            for (i in 0 until v.childCount) describe(v.getChildAt(i), out, indent)
        }
    }

    private fun flat(text: CharSequence) = text.toString().trim().replace(Regex("\\s*\n\\s*"), " / ")

    private fun idName(v: View): String? =
        if (v.id == View.NO_ID || v.id == 0) null else runCatching { v.resources.getResourceEntryName(v.id) }.getOrNull()

    private fun toastText(toast: Toast): String =
        ReflectionHelpers.getField<String?>(Shadow.extract<ShadowToast>(toast), "text") ?: "(a toast with its own view)"

    /** The shown views under [root], depth first. */
    private fun views(root: View): Sequence<View> = sequence {
        if (root.visibility == View.VISIBLE) {
            yield(root)
            if (root is ViewGroup) for (i in 0 until root.childCount) yieldAll(views(root.getChildAt(i)))
        }
    }

    /** A view by id entry name on the topmost window: the dialog when one shows, else the activity. */
    private fun find(name: String, root: View? = null): View? =
        views(root ?: (dialog()?.window ?: stack.last().activity.window).decorView).firstOrNull { idName(it) == name }

    private fun tap(arg: String) {
        if (arg.startsWith("notification#")) return tapNotification(arg.removePrefix("notification#"))
        val name = arg.substringBefore('#')
        var v = find(name) ?: return println("(no view $name on the screen)")
        if ('#' in arg) {
            val n = arg.substringAfter('#').substringBefore('/').toIntOrNull() ?: return println("(row number?)")
            if (v is AbsSpinner) return v.setSelection(n)
            v = row(v, n) ?: return println("(no row $n in $name)")
            val sub = arg.substringAfter('/', "")
            if (sub.isNotEmpty()) v = find(sub, v) ?: return println("(no view $sub in $name#$n)")
        }
        if (dialog() == null && stack.last().activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE != 0) {
            return println("(the screen takes no touches now)")
        }
        // A touch goes to the view, else to the nearest one around it that handles it, as the window delivers it.
        var target: View? = v
        while (target != null) {
            val parent = target.parent
            when {
                target.hasOnClickListeners() || target is CompoundButton -> {
                    if (target.isEnabled) target.performClick() else println("(${idName(target)} is disabled)")
                    return
                }
                parent is AdapterView<*> -> {
                    val position = parent.getPositionForView(target)
                    parent.performItemClick(target, position, parent.getItemIdAtPosition(position))
                    return
                }
            }
            target = parent as? View
        }
        println("(nothing at $arg answers a tap)")
    }

    /** The N-th row (adapter position) of a list, scrolled into view. */
    private fun row(list: View, n: Int): View? = when (list) {
        is RecyclerView -> {
            if (list.findViewHolderForAdapterPosition(n) == null) {
                list.scrollToPosition(n)
                list.measure(View.MeasureSpec.makeMeasureSpec(list.width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(list.height, View.MeasureSpec.EXACTLY))
                list.layout(list.left, list.top, list.right, list.bottom)
            }
            list.findViewHolderForAdapterPosition(n)?.itemView
        }
        is AdapterView<*> -> {
            list.setSelection(n)
            settle(20)
            list.getChildAt(n - list.firstVisiblePosition)
        }
        else -> null
    }

    private fun type(name: String, text: String) {
        val v = find(name) as? EditText ?: return println("(no text field $name on the screen)")
        v.requestFocus()
        v.setText(text)
    }

    private val notificationManager get() = shadowOf(app.getSystemService(NotificationManager::class.java))

    /** Fires the alarms that are due: RTC ones by the wall clock moved on by the waits, the others by the looper's clock. */
    private fun fireAlarms(): Boolean {
        val alarms = shadowOf(app.getSystemService(AlarmManager::class.java))
        val elapsed = SystemClock.elapsedRealtime()
        val due = alarms.scheduledAlarms.filter {
            it.triggerAtTime <= if (it.type == AlarmManager.RTC || it.type == AlarmManager.RTC_WAKEUP) {
                System.currentTimeMillis() + elapsed - clockStart
            } else elapsed
        }
        due.forEach(alarms::fireAlarm)
        return due.isNotEmpty()
    }

    /** Prints each notification the app posted or cancelled since the last look. */
    private fun printNotifications() {
        val now = notificationManager.activeNotifications.associate { it.id to it.notification }
        for ((id, n) in now) if (posted[id] !== n) {
            val texts = listOf(Notification.EXTRA_TITLE, Notification.EXTRA_TEXT).mapNotNull { n.extras.getCharSequence(it) }
            val actions = n.actions?.joinToString { it.title } ?: ""
            println("** notification#$id: " + texts.joinToString(" ") { "\"$it\"" } + if (actions.isEmpty()) "" else " [actions: $actions]")
        }
        (posted.keys - now.keys).forEach { println("** notification#$it cancelled") }
        posted.clear()
        posted.putAll(now)
    }

    /** Opens a notification (its content intent; auto-cancel ones go) or sends one of its actions, as the shade does. */
    private fun tapNotification(arg: String) {
        val id = arg.substringBefore('/').toIntOrNull()
        val n = notificationManager.activeNotifications.firstOrNull { it.id == id }?.notification
            ?: return println("(no notification#$arg)")
        val action = arg.substringAfter('/', "")
        val intent = if (action.isEmpty()) n.contentIntent else n.actions?.firstOrNull { it.title.toString() == action }?.actionIntent
        if (intent == null) return println("(nothing to send at notification#$arg)")
        if (action.isEmpty() && n.flags and Notification.FLAG_AUTO_CANCEL != 0) app.getSystemService(NotificationManager::class.java).cancel(id!!)
        intent.send()
    }

    /** Hands the app the server's notices for the user logged in here, as the data messages Firebase Cloud Messaging delivers. */
    private fun deliverPushes(): Boolean {
        var any = false
        while (true) {
            val notice = pushes.poll() ?: return any
            if (notice.user_id != PrefHelper(app).userId) continue
            val from = stubServer.state.user(notice.from_user_id)
            val details = JSONObject(mapOf("quiz_id" to notice.quiz_id, "full_name" to from?.fullname, "user_id" to notice.from_user_id,
                "profile_pic" to from?.profile_pic, "type" to notice.type, "username" to from?.username))
            deliver(Bundle().apply {
                putString("title", notice.title)
                putString("body", notice.body)
                putString("quizDetails", details.toString())
            })
            any = true
        }
    }

    /** A message from the Firebase console: a notification block with "TITLE | BODY". */
    private fun push(text: String) = deliver(Bundle().apply {
        putString("gcm.n.e", "1")
        putString("gcm.n.title", text.substringBefore('|').trim())
        putString("gcm.n.body", text.substringAfter('|', "").trim())
    })

    /** Delivers a message to the app's messaging service (the manifest's MESSAGING_EVENT one) on a thread of its own, as FCM does. */
    private fun deliver(message: Bundle) {
        val name = app.packageManager.queryIntentServices(Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.packageName), 0)
            .firstOrNull()?.serviceInfo?.name ?: return println("(the app takes no pushes)")
        val cls = Class.forName(name)
        @Suppress("UNCHECKED_CAST")
        val service = services.firstOrNull { it.javaClass == cls }
            ?: Robolectric.buildService(cls as Class<Service>).create().get().also { services += it }
        val receiving = thread { (service as FirebaseMessagingService).onMessageReceived(RemoteMessage(message)) }
        while (receiving.isAlive) settle(20)
    }
}
