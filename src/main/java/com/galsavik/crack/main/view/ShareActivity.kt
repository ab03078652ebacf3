/*
 * A tap on a share card checks today's count for that kind of share with getShareCountsApi and,
 * while it is under the limit, starts the SMS or app intent. Two flags carry the share across the
 * lifecycle: isSharedClick is set once the intent starts, onStop turns it into isShared, and the
 * next onResume spends it on earnPillsApi. The progress shown by onClick or onResume is hidden
 * once the reply arrives or the request fails.
 */
package com.galsavik.crack.main.view

import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.core.content.FileProvider
import androidx.lifecycle.lifecycleScope

import com.galsavik.crack.R
import com.galsavik.crack.data.model.earn.EarnPillsRequest
import com.galsavik.crack.data.model.share.ShareCountRequest
import com.galsavik.crack.utils.PrefHelper
import com.galsavik.crack.utils.RetrofitFactory
import com.galsavik.crack.utils.isNetworkAvailable
import com.galsavik.crack.utils.setFullScreen
import com.galsavik.crack.utils.showDialogBlock
import com.galsavik.crack.utils.showMessageInternet
import com.galsavik.crack.utils.showToast
import com.galsavik.crack.utils.showToasts
import com.galsavik.crack.utils.viewUtils.HardBoldTextView
import com.galsavik.crack.utils.viewUtils.RegularTextView

import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.launch

import org.json.JSONObject

import retrofit2.Response

/**
 * Shares "shareContent" (with "referralLink" after it when given, and the screenshot file at "uri" when there is one)
 * by SMS or a social app, within the day's share limits. Once the user comes back from a share, "earning" pills are
 * paid for "event" and the share is counted, as GameResultActivity does for its own shares.
 */
class ShareActivity : AppCompatActivity(), View.OnClickListener {
    lateinit var pref: PrefHelper
    lateinit var myHandler: CoroutineExceptionHandler

    /**
     * Shown on screen and sent as the message text or the SMS body.
     */
    private var content = ""
    private var event = ""
    /**
     * Sent as it is to userEarnPills together with event; it is 0 when the extra is missing.
     */
    private var earning = 0
    /**
     * Set only when a screenshot path arrives; it also switches the send intent to an image type.
     */
    private var imageUri: Uri? = null
    private var sharingType = "" // "T" texting, "S" social sharing
    /**
     * Set only after the share intent has started without an error.
     */
    private var isSharedClick = false
    /**
     * Set in onStop from isSharedClick and cleared by the next onResume, so one share pays once.
     */
    private var isShared = false
    /**
     * Day key sent with both share count calls, formatted once when the activity is created, in
     * the device's time zone.
     */
    private val date = SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().time)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setFullScreen(this)
        setContentView(R.layout.activity_share)
        pref = PrefHelper(this)
        myHandler = CoroutineExceptionHandler { _, exception ->
            pref.hideProgress()
            Log.e("CoroutineException", "Exception handled: ${exception.localizedMessage}")
        }
        // Missing extras are dropped and empty ones filtered out, then the rest is joined by a
        // newline: "A" and "B" give "A\nB", and "A" alone gives "A".
        content = listOfNotNull(intent.getStringExtra("shareContent"), intent.getStringExtra("referralLink"))
            .filter { it.isNotEmpty() }.joinToString("\n")
        event = intent.getStringExtra("event") ?: ""
        earning = intent.getIntExtra("earning", 0)
        // "uri" is the path of the screenshot file; the receiving app reads it through the app's FileProvider.
        val path = intent.getStringExtra("uri") ?: ""
        if (path.isNotEmpty()) {
            // getUriForFile throws IllegalArgumentException unless the authority matches a
            // FileProvider declared in the manifest and the file lies in one of its paths.
            imageUri = FileProvider.getUriForFile(this, "com.galsavik.crack.provider", File(path))
            findViewById<ImageView>(R.id.imgShare).apply {
                // The preview is decoded from the same file at full size.
                setImageBitmap(BitmapFactory.decodeFile(path))
                visibility = View.VISIBLE
            }
        }
        findViewById<HardBoldTextView>(R.id.txtToolbar).text = "Share"
        findViewById<RegularTextView>(R.id.txtShareContent).text = content
        findViewById<ImageView>(R.id.imgBackToolbar).setOnClickListener(this)
        findViewById<CardView>(R.id.cardFacebook).setOnClickListener(this)
        findViewById<CardView>(R.id.cardInsta).setOnClickListener(this)
        findViewById<CardView>(R.id.cardTwit).setOnClickListener(this)
        findViewById<CardView>(R.id.cardMsg).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // Back is handled before the network check, so it works offline.
        if (v?.id == R.id.imgBackToolbar) {
            finish()
            return
        }
        if (!isNetworkAvailable(this)) {
            showToast(this, "Please check your internet connection and try again.")
            return
        }
        // Every card but cardMsg is a social share, and the type chosen here is used again when
        // the share is counted.
        sharingType = if (v?.id == R.id.cardMsg) "T" else "S"
        // A package name limits ACTION_SEND to one app; cardMsg gets "" because the SMS intent
        // uses no package.
        val target = when (v?.id) {
            R.id.cardFacebook -> "com.facebook.orca"
            R.id.cardInsta -> "com.instagram.android"
            R.id.cardTwit -> "com.twitter.android"
            else -> ""
        }
        pref.showProgress(this)
        lifecycleScope.launch(myHandler) {
            try {
                getShareCountsApi(target)
            } catch (e: Exception) {
                pref.hideProgress()
                showMessageInternet(this@ShareActivity, e)
            }
        }
    }

    private suspend fun getShareCountsApi(target: String) {
        val response = RetrofitFactory.api.getShareCounts("Bearer ${pref.authToken}", ShareCountRequest(date, sharingType))
        pref.hideProgress()
        // return works here because showError returns Unit, the same type as this function.
        if (!response.isSuccessful) return showError(response)
        val counts = response.body()!!
        // Daily limits: up to 5 texts (a count of 4 still allows one more, 5 refuses) and 1 social
        // share (a count of 1 refuses).
        if ((sharingType == "T" && counts.textShareCounts >= 5) || (sharingType == "S" && counts.socialShareCounts >= 1)) {
            showToasts(this, "You have exceeded the max limit of today's sharing.")
            return
        }
        val shareIntent = if (sharingType == "T") {
            // An sms: URI with no number opens the messaging app with the text in "sms_body".
            Intent(Intent.ACTION_VIEW, Uri.parse("sms:")).putExtra("sms_body", content)
        } else {
            Intent(Intent.ACTION_SEND).setPackage(target).putExtra(Intent.EXTRA_TEXT, content).apply {
                type = "text/plain"
                imageUri?.let {
                    type = "image/*"
                    putExtra(Intent.EXTRA_STREAM, it)
                    addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                }
            }
        }
        // ActivityNotFoundException means no app can take the intent, for example when the target
        // package isn't installed; isSharedClick then stays false, so nothing is paid.
        try {
            startActivity(shareIntent)
            isSharedClick = true
        } catch (e: ActivityNotFoundException) {
            showToasts(this, "Application is not installed!")
        }
    }

    /** Pays for the share once; a 204 (nothing to earn) leaves the share uncounted, as in GameResultActivity. */
    private suspend fun earnPillsApi() {
        val response = RetrofitFactory.api.userEarnPills("Bearer ${pref.authToken}", EarnPillsRequest(earning, event))
        if (response.code() == 200) {
            showToasts(this, response.body()!!.message)
            // The share is counted only after a 200 for the pills, with the same day and type as
            // the check made before sharing.
            val counted = RetrofitFactory.api.postShareCounts("Bearer ${pref.authToken}", ShareCountRequest(date, sharingType))
            pref.hideProgress()
            if (!counted.isSuccessful) showError(counted)
        } else {
            pref.hideProgress()
            // A 204 ends without a message; other codes show the server's error.
            if (response.code() != 204) showError(response)
        }
    }

    /**
     * 401 and 403 show the blocking dialog with the server's "message", and other codes show it as
     * a toast; the error body has to be JSON with that field.
     */
    private fun showError(response: Response<*>) {
        val jObjError = JSONObject(response.errorBody()?.string())
        if (response.code() == 401 || response.code() == 403) {
            showDialogBlock(this, jObjError.getString("message"))
        } else {
            showToasts(this, jObjError.getString("message"))
        }
    }

    /** Leaving for the share app marks the share as made; coming back (onResume) claims its pills. */
    override fun onStop() {
        super.onStop()
        // The share app covering this screen brings onStop; only a share that actually started is
        // turned into isShared.
        if (isSharedClick) {
            isShared = true
            isSharedClick = false
        }
    }

    override fun onResume() {
        super.onResume()
        // Cleared before the request, so coming back again while it runs doesn't pay a second
        // time.
        if (isShared) {
            isShared = false
            pref.showProgress(this)
            lifecycleScope.launch(myHandler) {
                try {
                    earnPillsApi()
                } catch (e: Exception) {
                    pref.hideProgress()
                    showMessageInternet(this@ShareActivity, e)
                }
            }
        }
    }
}
