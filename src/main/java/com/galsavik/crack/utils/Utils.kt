package com.galsavik.crack.utils

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.ConnectivityManager
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import com.galsavik.crack.R
import com.galsavik.crack.utils.viewUtils.RegularTextView
import io.branch.referral.util.BranchEvent
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/*
 * Helpers shared by every screen. Most are called both as f(context, x) and as context.f(x); the
 * receiver form holds the work and the plain form, under another JVM name, hands over to it.
 */

private const val INTERNET_MESSAGE = "Please check your internet connection and try again."

// Toasts may be asked for from a background thread (the FCM service): they are made on the main
// thread.
private fun Context.toast(msg: String, length: Int) {
    val show = { Toast.makeText(applicationContext, msg, length).show() }
    if (Looper.myLooper() == Looper.getMainLooper()) show() else Handler(Looper.getMainLooper()).post(show)
}

fun Context.showToast(msg: String) = toast(msg, Toast.LENGTH_SHORT)

@JvmName("showToastIn")
fun showToast(context: Context, msg: String) = context.showToast(msg)

fun Context.showToasts(msg: String) = toast(msg, Toast.LENGTH_LONG)

@JvmName("showToastsIn")
fun showToasts(context: Context, msg: String) = context.showToasts(msg)

/** Reports a failed call: a network failure as the internet message, anything else by its text. */
fun Context.showMessageInternet(e: Exception) {
    Log.e("showMessageInternet", e.toString(), e)
    showToasts(if (e is IOException) INTERNET_MESSAGE else e.message ?: "Something went wrong.")
}

@JvmName("showMessageInternetIn")
fun showMessageInternet(context: Context, e: Exception) = context.showMessageInternet(e)

fun Context.isNetworkAvailable(): Boolean {
    val manager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    return manager.activeNetworkInfo?.isConnected == true
}

@JvmName("isNetworkAvailableIn")
fun isNetworkAvailable(context: Context): Boolean = context.isNetworkAvailable()

/** No title, the dark see-through backdrop and the layout; the caller shows the dialog. */
fun Dialog.dialogInitialize(layout: Int) {
    requestWindowFeature(Window.FEATURE_NO_TITLE)
    window?.setBackgroundDrawable(ColorDrawable(Color.parseColor("#99000000")))
    setContentView(layout)
}

@JvmName("dialogInitializeOf")
fun dialogInitialize(dialog: Dialog, layout: Int) = dialog.dialogInitialize(layout)

// The message dialog of dialog_block_admin; it closes only through its OK button.
internal fun Activity.messageDialog(msg: String, onOk: (Dialog) -> Unit) {
    val dialog = Dialog(this, android.R.style.Theme_Light)
    dialog.dialogInitialize(R.layout.dialog_block_admin)
    dialog.setCancelable(false)
    dialog.setCanceledOnTouchOutside(false)
    dialog.findViewById<RegularTextView>(R.id.txtMessageAdminBlock).text = msg
    dialog.findViewById<RegularTextView>(R.id.txtOkAdminblock).setOnClickListener { onOk(dialog) }
    dialog.show()
}

/**
 * The server refused the user (401/403): its message in a dialog that only OK closes. A service or
 * the application has no window for a dialog, so there the message is a toast.
 */
fun Context.showDialogBlock(msg: String) {
    if (this is Activity) messageDialog(msg) { it.dismiss() } else showToasts(msg)
}

@JvmName("showDialogBlockIn")
fun showDialogBlock(context: Context, msg: String) = context.showDialogBlock(msg)

/** Called before setContentView. */
fun setFullScreen(activity: Activity) {
    activity.window.setFlags(
        WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
}

fun hideKeyBoard(activity: Activity) {
    val view = activity.currentFocus ?: activity.window.decorView
    val manager = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    manager.hideSoftInputFromWindow(view.windowToken, 0)
}

/** Draws the view into a bitmap of the given size (height first, as the callers pass it). */
fun View.takeScreenshotOfView(height: Int, width: Int): Bitmap {
    val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(bitmap)
    canvas.drawColor(Color.WHITE)
    draw(canvas)
    return bitmap
}

@JvmName("takeScreenshotOf")
fun takeScreenshotOfView(view: View, height: Int, width: Int): Bitmap =
    view.takeScreenshotOfView(height, width)

/**
 * Saves the bitmap as a PNG under cacheDir/images and returns that file. Callers pass its path
 * (toString()) on, and wrap it with FileProvider (authority com.galsavik.crack.provider) to share it.
 */
fun Context.getImageUri(bitmap: Bitmap): File {
    val dir = File(cacheDir, "images")
    dir.mkdirs()
    val file = File(dir, "share_image.png")
    FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    return file
}

@JvmName("getImageUriOf")
fun getImageUri(context: Context, bitmap: Bitmap): File = context.getImageUri(bitmap)

/** Logs a screen event (the ConstantUtils *_EVENT names) to Branch. */
fun Context.trackEvent(event: String) {
    BranchEvent(event).logEvent(this)
}
