/*
 * Shows the end-of-game score screen for solo or two-player games and lets the player replay, go
 * home, or share the result. On creation, initAll wires the click handlers and copies opponent
 * details from the launching Intent into PrefHelper. It then lays out the solo or duo panel from
 * pref.gametype and loads the scores through QuizScoreApi. Share taps set shareVia and the shared
 * sharingType, then screenShotShareFlow checks today's share count on the server before opening
 * the target app. A launched share sets isSharedClick, onStop turns it into isShared, and the next
 * onResume calls EarnPills, which on success records the share through postShareCounts.
 */
package com.galsavik.crack.main.view.WinLosseactivity

import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Point
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.FileProvider
import androidx.lifecycle.lifecycleScope

import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.galsavik.crack.R
import com.galsavik.crack.data.model.categoryModels.CategoryModel
import com.galsavik.crack.data.model.earn.EarnPillsRequest
import com.galsavik.crack.data.model.quizLink.UpdateQuizLinkRequest
import com.galsavik.crack.data.model.score.QuizScoreRequest
import com.galsavik.crack.data.model.score.QuizScoreResponse
import com.galsavik.crack.data.model.share.ShareCountRequest
import com.galsavik.crack.main.listener.BuyClick
import com.galsavik.crack.main.view.categoryChooseActivities.CategorySpinActivity
import com.galsavik.crack.main.view.fragment.BuyProVersionFragment
import com.galsavik.crack.main.view.mainActivities.DashboardActivity
import com.galsavik.crack.utils.NetworkConnectivity
import com.galsavik.crack.utils.PrefHelper
import com.galsavik.crack.utils.RetrofitFactory
import com.galsavik.crack.utils.S3Utils
import com.galsavik.crack.utils.getImageUri
import com.galsavik.crack.utils.isNetworkAvailable
import com.galsavik.crack.utils.setFullScreen
import com.galsavik.crack.utils.showDialogBlock
import com.galsavik.crack.utils.showMessageInternet
import com.galsavik.crack.utils.showToast
import com.galsavik.crack.utils.showToasts
import com.galsavik.crack.utils.takeScreenshotOfView
import com.galsavik.crack.utils.viewUtils.HardBoldTextView
import com.galsavik.crack.utils.viewUtils.RegularTextView

import de.hdodenhof.circleimageview.CircleImageView

import io.branch.indexing.BranchUniversalObject
import io.branch.referral.util.ContentMetadata
import io.branch.referral.util.LinkProperties

import java.io.File
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.json.JSONObject

import retrofit2.Response

/**
 * Acts as the click listener for every tappable view and as the BuyClick callback given to
 * BuyProVersionFragment, so onClick compares the clicked view against each id in turn.
 */
class GameResultActivity : AppCompatActivity(), View.OnClickListener,BuyClick {
    /**
     * Set by onStop after a share app was opened, then read and cleared in onResume, where true
     * triggers the reward request; it lives only in memory, so recreating the activity resets it.
     */
    var isShared: Boolean = false
    /**
     * Created at the start of initAll; every later method reads and writes preferences through it,
     * so nothing may use it before onCreate has run.
     */
    lateinit var pref: PrefHelper

    /**
     * Passed to most launches so that an uncaught coroutine failure hides the progress view and is
     * logged instead of crashing; the launches in createShortLink and EarnPills do not pass it.
     */
    lateinit var myHandler: CoroutineExceptionHandler

    /**
     * Holds the Branch short URL once generateShortUrl reports no error; updateQuizLinkApi gets
     * the same value as a parameter.
     */
    var quizLink = ""
    /**
     * Both this formatter and the Calendar below are set once in onCreate; the share count calls
     * format that Calendar's time as yyyy-MM-dd, so the date sent is the day the screen was
     * created, not the day of the tap.
     */
    private var dateFormat: SimpleDateFormat? = null
    private var calender: Calendar? = null
    /**
     * Read from the quizId extra in initAll, 0 when absent, and sent in the score request.
     */
    private var quizId = 0
    /**
     * Launch origin from the source extra: notiSource and onGoingQuizComplete copy opponent data
     * into prefs, and notiSource alone sends 1 rather than 0 in the score request.
     */
    private var source: String = ""
    /**
     * Card chosen by the last share tap; it picks the target app in both getShareCountsApi and
     * updateQuizLinkApi, and an unmatched value opens nothing.
     */
    private var shareVia: String = ""
    /**
     * Invite text loaded from resources in initAll and used only by the quiz link shares in
     * updateQuizLinkApi.
     */
    private var content = ""
    /**
     * Player's own score as text, filled by QuizScoreApi (user_score for Solo, user1_score
     * otherwise) and spliced into the result share messages; it stays empty until that call
     * succeeds.
     */
    private var score = ""
    /**
     * Last formatted request date, overwritten before each share count request.
     */
    private var date = ""

    /**
     * Categories from fetchcategory, serialized with Gson into pref.listCategory; items are
     * appended, never cleared.
     */
    var listCategory = ArrayList<CategoryModel>()
    /**
     * Image URLs built from each category's image_url in the same order as listCategory, so index
     * i of both lists refers to the same category; stored as JSON in pref.listImage.
     */
    var listImages = ArrayList<String>()
    /**
     * Assigned in onResume and read in onPause, which only runs after a resume, so the lateinit is
     * always set by then.
     */
    lateinit var networkConnectivity: NetworkConnectivity
    /**
     * The Calendar and formatter are created before initAll so later share requests can format
     * dates; Locale.US fixes the digit style whatever the device locale is.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setFullScreen(this@GameResultActivity)
        setContentView(R.layout.activity_game_result)
        calender = Calendar.getInstance()
        dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        initAll()
    }

    /**
     * Order matters: pref and myHandler are created first because the later steps and every
     * coroutine launched here use them, and the opponent data from the Intent is saved before the
     * duo layout reads it.
     */
    private fun initAll() {
        pref = PrefHelper(this)
        // Runs only for exceptions that escape a launched coroutine's own try, for example a crash
        // inside the FileProvider block.
        myHandler = CoroutineExceptionHandler { _, exception ->
            pref.hideProgress()
            Log.e("CoroutineException", "Exception handled: ${exception.localizedMessage}")
        }
        findViewById<HardBoldTextView>(R.id.txtToolbar).text = "Game Result"
        findViewById<ImageView>(R.id.imgBackToolbar).setOnClickListener(this@GameResultActivity)
        findViewById<RegularTextView>(R.id.txtPlayAgainGame).setOnClickListener(this@GameResultActivity)
        findViewById<CardView>(R.id.cardFacebook).setOnClickListener(this@GameResultActivity)
        findViewById<CardView>(R.id.cardInsta).setOnClickListener(this@GameResultActivity)
        findViewById<CardView>(R.id.cardTwit).setOnClickListener(this@GameResultActivity)
        findViewById<CardView>(R.id.cardMsg).setOnClickListener(this@GameResultActivity)
        // The pro-purchase button; onResume and onBuyClick toggle its visibility from
        // pref.isSubscribed.
        findViewById<ImageView>(R.id.ivFabGameResult).setOnClickListener(this@GameResultActivity)
        //getIntentData
        quizId = intent.getIntExtra("quizId", 0)
        // hasExtra guards the source read, so a missing extra leaves source empty rather than the
        // text "null".
        if (intent.hasExtra("source")) {
            source = intent.getStringExtra("source").toString()
        }
        if (source == "notiSource" || source == "onGoingQuizComplete") {
            pref.opponentId = intent.getIntExtra("opponentId", 0)
            // A missing name or picture extra becomes the literal string "null" through Kotlin's
            // toString on null, which is why the image loads below compare against "null".
            pref.opponentName = intent.getStringExtra("opponentName").toString()
            val image = intent.getStringExtra("profilePic").toString()
            // Stored as a share URL built by S3Utils so the duo panel below, and later launches,
            // can load it with Glide.
            pref.opponentProfileImage = S3Utils.generateS3ShareUrl(this,image)
        }
        content = resources.getString(R.string.invite_friend_content)

        // Solo hides the duo avatars, names, vs marker and second score card with INVISIBLE, so
        // they keep their layout space; the duo branch removes the solo panel with GONE.
        if (pref.gametype == "Solo") {
            findViewById<ConstraintLayout>(R.id.clSolo).visibility = View.VISIBLE
            findViewById<CircleImageView>(R.id.imgFirstPlyr).visibility = View.INVISIBLE
            findViewById<RegularTextView>(R.id.txtFirstPlyrName).visibility = View.INVISIBLE
            findViewById<CardView>(R.id.cvDuoScoreFirst).visibility = View.INVISIBLE
            findViewById<ImageView>(R.id.imgVs).visibility = View.INVISIBLE
            findViewById<CardView>(R.id.cardSecondPlayer).visibility = View.INVISIBLE
            findViewById<CircleImageView>(R.id.imgSecondPlyr).visibility = View.INVISIBLE
            findViewById<RegularTextView>(R.id.txtsecondPlyrName).visibility = View.INVISIBLE
            findViewById<RegularTextView>(R.id.tvSoloPlyrName).text = pref.userName
            // Glide loads only when the stored URL is non-empty and not the literal "null";
            // otherwise the view keeps whatever image the layout gives it.
            if (!pref.profilePic.isNullOrEmpty() && pref.profilePic!="null") {
                Glide.with(this).load(pref.profilePic).placeholder(R.drawable.placeholder_profile_img_lg)
                    .into(findViewById<CircleImageView>(R.id.imgSoloPlyr))
            }
        }
        else {
            findViewById<ConstraintLayout>(R.id.clSolo).visibility = View.GONE
            findViewById<CircleImageView>(R.id.imgFirstPlyr).visibility = View.VISIBLE
            findViewById<RegularTextView>(R.id.txtFirstPlyrName).visibility = View.VISIBLE
            findViewById<CardView>(R.id.cvDuoScoreFirst).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.imgVs).visibility = View.VISIBLE
            findViewById<CardView>(R.id.cardSecondPlayer).visibility = View.VISIBLE
            findViewById<CircleImageView>(R.id.imgSecondPlyr).visibility = View.VISIBLE
            findViewById<RegularTextView>(R.id.txtsecondPlyrName).visibility = View.VISIBLE
            findViewById<RegularTextView>(R.id.txtFirstPlyrName).text = pref.userName
            // The opponent name comes from prefs, either just written from the Intent above or
            // left from an earlier game.
            findViewById<RegularTextView>(R.id.txtsecondPlyrName).text = pref.opponentName
            if (!pref.profilePic.isNullOrEmpty() && pref.profilePic!="null") {
                Glide.with(this).load(pref.profilePic).placeholder(R.drawable.placeholder_profile_img_lg)
                    .into(findViewById<CircleImageView>(R.id.imgFirstPlyr))
            }
            // Same guard as for the player's own picture, applied to the opponent URL built in the
            // branch above.
            if (!pref.opponentProfileImage.isNullOrEmpty() && pref.opponentProfileImage !="null") {
                Glide.with(this).load(pref.opponentProfileImage)
                    .placeholder(R.drawable.placeholder_profile_img_lg)
                    .into(findViewById<CircleImageView>(R.id.imgSecondPlyr))
            }
        }
        // Scores are fetched only when online; offline, the toast is shown and the score fields
        // stay as the layout sets them.
        if (isNetworkAvailable(this)) {
            lifecycleScope.launch(myHandler) {
                try {
                    // QuizScoreApi shows and hides its own progress view; this catch covers a
                    // thrown network error and hides the progress too.
                    QuizScoreApi()
                } catch (e: Exception) {
                    pref.hideProgress()
                    showMessageInternet(this@GameResultActivity, e)
                }
            }
        } else {
            showToast(
                this@GameResultActivity,
                "Please check your internet connection and try again."
            )
        }
    }

    /**
     * Each block checks one view id, and only the one matching the clicked view runs; every action
     * except the pro button first requires a network connection.
     */
    override fun onClick(v: View?) {

        if (v == findViewById<RegularTextView>(R.id.txtPlayAgainGame)) {
            if (isNetworkAvailable(this@GameResultActivity)) {

                // An empty cached category JSON means the categories were never fetched, so
                // fetchcategory loads them and navigates by itself; otherwise the cached list is
                // reused at once.
                if (pref.listCategory.length == 0) {
                    lifecycleScope.launch(myHandler) {
                        try {
                            pref.showProgress(this@GameResultActivity)
                            fetchcategory()
                        } catch (e: Exception) {
                            pref.hideProgress()
                            showMessageInternet(this@GameResultActivity, e)
                        }
                    }

                } else {
                    Log.i("checkingPrefValue", pref.gametype)
                    // YourTurn is mapped to Battle before the spin screen and every other type
                    // passes through unchanged; fetchcategory applies the same mapping.
                    if (pref.gametype == "YourTurn") {
                        pref.gametype = "Battle"
                    }
                    Log.i("afterPrefValue", pref.gametype)
                    var intent = Intent(this, CategorySpinActivity::class.java)
                    startActivity(intent)
                    // finishAffinity finishes this activity and the ones below it in the task, so
                    // Back from the spin screen does not return here.
                    finishAffinity()
                }
            } else {
                showToast(
                    this@GameResultActivity,
                    "Please check your internet connection and try again."
                )
            }
        }

        // The toolbar back arrow needs a network connection, unlike the system back handled in
        // onBackPressed.
        if (v == findViewById<ImageView>(R.id.imgBackToolbar)) {
            if (isNetworkAvailable(this@GameResultActivity)) {
                startActivity(Intent(this@GameResultActivity, DashboardActivity::class.java))
                finishAffinity()
            } else {
                showToast(
                    this@GameResultActivity,
                    "Please check your internet connection and try again."
                )
            }
        }
        // Each share card stores its key and sharing type before screenShotShareFlow; the three
        // image cards use S and the message card uses T, which picks the daily counter
        // getShareCountsApi checks.
        if (v == findViewById<CardView>(R.id.cardFacebook)) {
            if (isNetworkAvailable(this@GameResultActivity)) {
                shareVia = "cardMessenger"
                sharingType = "S"
                screenShotShareFlow()
            } else {
                showToast(
                    this@GameResultActivity,
                    "Please check your internet connection and try again."
                )
            }
        }
        if (v == findViewById<CardView>(R.id.cardInsta)) {
            if (isNetworkAvailable(this@GameResultActivity)) {
                shareVia = "cardInstagram"
                sharingType = "S"
                screenShotShareFlow()
            } else {
                showToast(
                    this@GameResultActivity,
                    "Please check your internet connection and try again."
                )
            }
        }
        if (v == findViewById<CardView>(R.id.cardTwit)) {
            if (isNetworkAvailable(this@GameResultActivity)) {
                shareVia = "cardTwitter"
                sharingType = "S"
                screenShotShareFlow()
            } else {
                showToast(
                    this@GameResultActivity,
                    "Please check your internet connection and try again."
                )
            }
        }
        if (v == findViewById<CardView>(R.id.cardMsg)) {
            if (isNetworkAvailable(this@GameResultActivity)) {
                // This spelling is what updateQuizLinkApi compares against, so both places must
                // change together.
                shareVia = "cardMessagss"
                sharingType = "T"
                screenShotShareFlow()
            } else {
                showToast(
                    this@GameResultActivity,
                    "Please check your internet connection and try again."
                )
            }
        }
        // Shows the purchase sheet with this activity as its BuyClick; onBuyClick then refreshes
        // the button's visibility.
        if (v == findViewById<ImageView>(R.id.ivFabGameResult)) {
            BuyProVersionFragment.newInstance(this).apply {
                show(supportFragmentManager, tag)
            }
        }
    }

    /**
     * Fetches categories, caches them and their image URLs in prefs, and goes to
     * CategorySpinActivity; the caller shows the progress view and this method hides it on both
     * paths.
     */
    private suspend fun fetchcategory() {


        RetrofitFactory.api.getcategory("Bearer ${pref.authToken}")
            .also {
                if (it.isSuccessful) {
                    pref.hideProgress()
                    // A null body skips everything, and an empty list only hides the progress,
                    // leaving the user on this screen.
                    it.body()?.let { categoryList ->
                        listCategory.addAll(categoryList)
                        if (listCategory.isNotEmpty()) {
                            val gson = Gson()
                            val json = gson.toJson(listCategory)
                            pref.listCategory = json
                            for (i in 0 until listCategory.size) {
                                // Each raw image_url is turned into a loadable URL by S3Utils
                                // before caching; e.g. three categories give three entries in the
                                // same order.
                                var imagePath =  S3Utils.generateS3ShareUrl(this,listCategory[i].image_url)
                                listImages.add(imagePath)
                            }
                            val listImagejson = gson.toJson(listImages)
                            pref.listImage = listImagejson
                            Log.i("checkingPrefValue", pref.gametype)
                            if (pref.gametype == "YourTurn") {
                                pref.gametype = "Battle"
                            }
                            Log.i("afterPrefValue", pref.gametype)
                            startActivity(Intent(this, CategorySpinActivity::class.java))
                            finishAffinity()
                        }
                    }
                } else {
                    pref.hideProgress()
                    // The error body is parsed as JSON with a message field; a body that is not
                    // JSON throws here, and the caller's catch then shows the network message.
                    val jObjError = JSONObject(it.errorBody()?.string())
                    // 401 and 403 show the blocking dialog; any other error code shows only a
                    // toast.
                    if (it.code() == 401 || it.code() == 403) {
                        showDialogBlock(this, jObjError.getString("message"))
                    } else {
                        showToasts(this, jObjError.getString("message"))
                    }
                }
            }
    }

    var imageUri: Uri = Uri.parse("")

    /**
     * The progress view is shown here, before any request, and every branch of getShareCountsApi
     * is expected to hide it.
     */
    private fun screenShotShareFlow() {
        pref.showProgress(this@GameResultActivity)
        lifecycleScope.launch(myHandler) {
            try {
                getShareCountsApi()
            } catch (e: Exception) {
                pref.hideProgress()
                showMessageInternet(this@GameResultActivity, e)
            }
        }
    }

    private suspend fun getShareCountsApi() {
        // The screenshot runs in its own child coroutine with its own catch, and its result is
        // stored in imageUri for the image share intents below.
        lifecycleScope.launch(myHandler) {
            try {
                // The default display's width and height set the capture size and are passed to
                // takeScreenshotOfView in height, width order.
                val display = windowManager.defaultDisplay
                val size = Point()
                display.getSize(size)
                val width = size.x
                val height = size.y
                val decorView = window.decorView
                val bitmap: Bitmap = takeScreenshotOfView(decorView, height, width)
                // The returned value's string form is used as a file path for the FileProvider
                // lookup below.
                val imageFile = getImageUri(this@GameResultActivity, bitmap)
                // FileProvider turns the file into a content URI that other apps can be granted
                // read access to; the authority string must match a provider configured for this
                // app, or getUriForFile throws.
                imageUri = FileProvider.getUriForFile(
                    this@GameResultActivity,
                    "com.galsavik.crack.provider",
                    File(imageFile.toString())
                )
            } catch (e: Exception) {
                // A failed capture hides the progress and shows the network message, while the
                // share count request below still runs.
                pref.hideProgress()
                showMessageInternet(this@GameResultActivity, e)
            }

        }
        // The date comes from the Calendar captured in onCreate, formatted as yyyy-MM-dd.
        date = dateFormat!!.format(calender!!.time)
        Log.i("date", date)
        // Sends the date with S or T so the server returns that day's counts for the share kind
        // chosen by the last card tap.
        val shareitem = ShareCountRequest(date, sharingType)
        RetrofitFactory.api.getShareCounts("Bearer ${pref.authToken}", shareitem)
            .also {
                // Only 200 counts as success; any other code, including other 2xx codes, takes the
                // error branch and parses the error body.
                if (it.code() == 200) {
                    if (sharingType == "T") {
                        // Text shares stop when textShareCounts equals 5; a count of 4 goes on to
                        // open the SMS screen.
                        if (it.body()!!.textShareCounts.equals(5)) {
                            pref.hideProgress()
                            showToasts(
                                this@GameResultActivity, "You have exceeded the max limit of today's sharing.")
                        } else {
                            // An sms: URI with the sms_body extra opens a messaging app with the
                            // score text and the store link; no image is attached.
                            val smsIntent = Intent(Intent.ACTION_VIEW)
                            smsIntent.data = Uri.parse("sms:")
                            smsIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                            smsIntent.putExtra("sms_body",
                                "I just Scored " + score + " " + resources.getString(R.string.gameresult_share_content) + " https://play.google.com/store/apps/details?id=com.galsavik.crack")
                            try {
                                startActivity(smsIntent)
                                // The flag is set only after startActivity returns, so a failed
                                // launch earns no reward when the user comes back.
                                isSharedClick = true
                                pref.hideProgress()
                            } catch (e: java.lang.Exception) {
                                Log.d("onClick:", e.message.toString())
                                pref.hideProgress()
                            }
                        }
                    } else {
                        // Image shares stop when socialShareCounts equals 1, so a count of 0 lets
                        // the share go ahead.
                        if (it.body()!!.socialShareCounts.equals(1)) {
                            showToasts(
                                this@GameResultActivity, "You have exceeded the max limit of today's sharing.")
                            pref.hideProgress()
                        } else {
                            // Sends the screenshot as EXTRA_STREAM with the score text in an
                            // sms_body extra; setPackage limits the intent to one app, so
                            // startActivity throws ActivityNotFoundException when it is missing.
                            if (shareVia == "cardInstagram") {
                                val shareIntent = Intent(Intent.ACTION_SEND)
                                shareIntent.type = "image/*"
                                shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri)
                                shareIntent.putExtra(
                                    "sms_body", "I just Scored " + score + " " + resources.getString(R.string.gameresult_share_content) + " https://play.google.com/store/apps/details?id=com.galsavik.crack")
                                shareIntent.setPackage("com.instagram.android")
                                try {
                                    startActivity(shareIntent)
                                    isSharedClick = true
                                    pref.hideProgress()
                                } catch (e: ActivityNotFoundException) {
                                    pref.hideProgress()
                                    Toast.makeText(
                                        this@GameResultActivity, "Application is not installed!", Toast.LENGTH_LONG).show()
                                }
                            } else if (shareVia == "cardMessenger") {
                                // Same image-and-text intent as above but aimed at a different
                                // package; this catch takes any Exception, not only a missing app.
                                val intent = Intent()
                                intent.action = Intent.ACTION_SEND
                                intent.putExtra(
                                    "sms_body", "I just Scored  " + score + " " + resources.getString(R.string.gameresult_share_content) + " https://play.google.com/store/apps/details?id=com.galsavik.crack")
                                intent.type = "image/*"
                                intent.putExtra(Intent.EXTRA_STREAM, imageUri)
                                intent.setPackage("com.facebook.orca")
                                try {
                                    startActivity(intent)
                                    isSharedClick = true
                                    pref.hideProgress()
                                } catch (e: Exception) {
                                    pref.hideProgress()
                                    e.printStackTrace()
                                    Toast.makeText(
                                        this@GameResultActivity, "Application is not installed!", Toast.LENGTH_LONG).show()
                                }
                            } else if (shareVia == "cardTwitter") {
                                try {
                                    val intent = Intent()
                                    intent.action = Intent.ACTION_SEND
                                    intent.putExtra(
                                        Intent.EXTRA_TEXT, "I just Scored " + score + " " + resources.getString(R.string.gameresult_share_content) + " https://play.google.com/store/apps/details?id=com.galsavik.crack")
                                    intent.type = "*/*"
                                    intent.putExtra(Intent.EXTRA_STREAM, imageUri)
                                    intent.setPackage("com.twitter.android")
                                    startActivity(intent)
                                    isSharedClick = true
                                    pref.hideProgress()
                                } catch (e: Exception) {
                                    pref.hideProgress()
                                    Toast.makeText(
                                        this@GameResultActivity, "Application is not installed!", Toast.LENGTH_LONG).show()
                                }
                            }
                        }
                    }
                } else {
                    // On a failed count request no share is launched, so isSharedClick stays false
                    // and no reward follows.
                    pref.hideProgress()
                    val jObjError = JSONObject(it.errorBody()?.string())
                    if (it.code() == 401 || it.code() == 403) {
                        showDialogBlock(this@GameResultActivity, jObjError.getString("message"))
                    } else {
                        showToasts(this@GameResultActivity, jObjError.getString("message"))
                    }
                }
            }
    }

    /**
     * Starts the quiz-link chain: createQuizLinkApi, then createShortLink, then updateQuizLinkApi,
     * which opens the app picked by shareVia; the progress shown here is hidden at the end of that
     * chain or on an error.
     */
    private fun createQuizShareFlow() {
        pref.showProgress(this@GameResultActivity)
        lifecycleScope.launch(myHandler) {
            try {
                createQuizLinkApi()
            } catch (e: Exception) {
                pref.hideProgress()
                showMessageInternet(this@GameResultActivity, e)
            }
        }
    }

    /**
     * On 200, the body is required to be non-null; its quiz_id is handed to createShortLink, which
     * works asynchronously through a Branch callback.
     */
    private suspend fun createQuizLinkApi() {
        RetrofitFactory.api.createQuizLink("Bearer ${pref.authToken}")
            .also {
                if (it.code() == 200) {
                    val data = it.body()!!
                    //CREATING A SHORT LINK
                    createShortLink(data.quiz_id)
                } else {
                    pref.hideProgress()
                    val jObjError = JSONObject(it.errorBody()?.string())
                    if (it.code() == 401 || it.code() == 403) {
                        showDialogBlock(this@GameResultActivity, jObjError.getString("message"))
                    } else {
                        showToasts(this@GameResultActivity, jObjError.getString("message"))
                    }
                }
            }
    }

    /**
     * Builds a Branch object whose metadata carries the quiz id, an empty type and a quantity of
     * 0, and asks Branch for a short URL; this method returns before the callback runs.
     */
    private fun createShortLink(quizId: Int) {
        val linkProperties = LinkProperties()
        BranchUniversalObject()
            .setContentMetadata(
                ContentMetadata().addCustomMetadata("quiz_id", quizId.toString())
                    .addCustomMetadata("type", "")
                    .addCustomMetadata(
                        "quantity",
                        "0"
                    )
            ).generateShortUrl(this, linkProperties) { url, error ->
                if (error == null) {
                    Log.i("BRANCH SDK", "got my Branch link to share: $url")
                    // Kept in the field and also passed straight to updateQuizLinkApi below.
                    quizLink = url
                    //SHARE QUIZLINK TO SERVER
                    lifecycleScope.launch {
                        // The Branch callback is not a suspend context, so a new lifecycleScope
                        // coroutine is launched to call the suspend API.
                        try {
                            updateQuizLinkApi(quizLink, quizId)
                        } catch (e: Exception) {
                            pref.hideProgress()
                            showMessageInternet(this@GameResultActivity, e)
                        }
                    }
                }
            }
    }

    /**
     * Saves the short link against the quiz on the server, then shares the invite text plus the
     * link through the app chosen by shareVia; unlike the result shares, there is no daily count
     * check and the reward flag is not set.
     */
    suspend fun updateQuizLinkApi(quizLink: String?, quizId: Int) {
        val updateQuizLinkRequest = UpdateQuizLinkRequest(quizLink.toString(), quizId)
        RetrofitFactory.api.updateQuizLink("Bearer ${pref.authToken}", updateQuizLinkRequest)
            .also {
                if (it.code() == 200) {
                    val data = it.body()!!
                    showToasts(this@GameResultActivity, data.message)
                    // SOCIAL MEDIA LINKING
                    if (shareVia == "cardMessagss") {
                        try {
                            val smsIntent = Intent(Intent.ACTION_VIEW)
                            smsIntent.data = Uri.parse("sms:")
                            // Invite text and link are joined with a newline, e.g. the content
                            // string, a line break, then the URL.
                            smsIntent.putExtra("sms_body", "$content\n$quizLink")
                            startActivity(smsIntent)
                        } catch (e: Exception) {
                            showToasts(this@GameResultActivity, "Application is not installed!")
                            pref.hideProgress()
                            showMessageInternet(this@GameResultActivity, e)
                        }
                    } else if (shareVia == "cardInstagram") {
                        try {
                            val shareIntent = Intent(Intent.ACTION_SEND)
                            shareIntent.type = "text/plain"
                            // Text-only version of the image share intents, limited to one
                            // package; a missing app throws into the catch.
                            shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            shareIntent.putExtra(Intent.EXTRA_TEXT, "$content\n$quizLink")
                            shareIntent.setPackage("com.instagram.android")
                            startActivity(shareIntent)

                        } catch (e: Exception) {
                            showToasts(this@GameResultActivity, "Application is not installed!")
                            pref.hideProgress()
                            showMessageInternet(this@GameResultActivity, e)
                        }
                    } else if (shareVia == "cardMessenger") {
                        try {
                            val intent = Intent()
                            intent.action = Intent.ACTION_SEND
                            intent.putExtra(Intent.EXTRA_TEXT, "$content\n$quizLink")
                            intent.type = "text/plain"
                            intent.setPackage("com.facebook.orca")
                            startActivity(intent)
                        } catch (e: Exception) {
                            showToasts(this@GameResultActivity, "Application is not installed!")
                            pref.hideProgress()
                            showMessageInternet(this@GameResultActivity, e)
                        }
                    } else if (shareVia == "cardSnapchat") {
                        try {
                            // This branch alone wraps the intent in a chooser titled Open Snapchat
                            // instead of starting it directly.
                            val shareIntent = Intent(Intent.ACTION_SEND)
                            shareIntent.putExtra(Intent.EXTRA_TEXT, "$content\n$quizLink")
                            shareIntent.type = "text/plain"
                            shareIntent.setPackage("com.snapchat.android")
                            startActivity(
                                Intent.createChooser(
                                    shareIntent,
                                    "Open Snapchat"
                                )
                            )
                        } catch (e: Exception) {
                            showToasts(this@GameResultActivity, "Application is not installed!")
                            pref.hideProgress()
                            showMessageInternet(this@GameResultActivity, e)
                        }
                    } else if (shareVia == "cardTwitter") {
                        try {
                            // Builds a tweet web-intent URL; both text and link are URL-encoded so
                            // spaces and symbols survive as query values.
                            val url = String.format(
                                "https://twitter.com/intent/tweet?text=%s&url=%s",
                                urlEncode(content),
                                urlEncode(quizLink.toString())
                            )
                            val twitterIntent =
                                Intent(Intent.ACTION_VIEW, Uri.parse(url))
                            // Lists every app that can open the URL and pins the intent to one
                            // whose package starts with com.twitter; if several match, the last
                            // one wins.
                            val resInfoList = packageManager
                                .queryIntentActivities(twitterIntent, 0)
                            for (resolveInfo in resInfoList) {
                                val packageName =
                                    resolveInfo.activityInfo.packageName
                                if (packageName.lowercase(Locale.ROOT)
                                        .startsWith("com.twitter")
                                ) {
                                    twitterIntent.setPackage(resolveInfo.activityInfo.packageName)
                                }
                            }
                            // With no matching package, the intent stays unpinned and any app that
                            // handles the URL, such as a browser, may open it.
                            startActivity(twitterIntent)

                        } catch (e: Exception) {
                            showToasts(this@GameResultActivity, "Application is not installed!")
                            pref.hideProgress()
                            showMessageInternet(this@GameResultActivity, e)
                        }
                    }
                    // Runs after every branch, including the catch blocks that already hid the
                    // progress.
                    pref.hideProgress()
                } else {
                    pref.hideProgress()
                    val jObjError = JSONObject(it.errorBody()?.string())
                    if (it.code() == 401 || it.code() == 403) {
                        showDialogBlock(this@GameResultActivity, jObjError.getString("message"))
                    } else {
                        showToasts(this@GameResultActivity, jObjError.getString("message"))
                    }
                }
            }
    }

    /**
     * UTF-8 is a charset every Java platform must support, so the wrapped RuntimeException is not
     * expected in practice.
     */
    private fun urlEncode(s: String): String {
        return try {
            URLEncoder.encode(s, "UTF-8")
        } catch (e: UnsupportedEncodingException) {
            throw RuntimeException("URLEncoder.encode() failed for $s")
        }
    }

    /**
     * Uses a new main-thread CoroutineScope instead of lifecycleScope, so the request is not
     * cancelled with the activity, and only the try below handles failures.
     */
    private fun EarnPills() {
        CoroutineScope(Dispatchers.Main).launch {
            try {
                EarnPillsApi()
            } catch (e: Exception) {
                pref.hideProgress()
                showMessageInternet(this@GameResultActivity, e)
            }
        }
    }

    private suspend fun EarnPillsApi() {
        // The amount and reason text are fixed for every share made from this screen.
        val earnPillRequest = EarnPillsRequest(250, "through game result")
        RetrofitFactory.api.userEarnPills("Bearer ${pref.authToken}", earnPillRequest)
            .also {
                // On 200 the progress is left visible, since postShareCountsApi hides it once the
                // share is recorded; 204 only hides it and records nothing.
                if (it.code() == 200) {
                    val data = it.body()!!
                    showToasts(this@GameResultActivity, data.message)
                    postShareCounts()
                } else if (it.code() == 204) {
                    pref.hideProgress()
                } else {
                    pref.hideProgress()
                    val jObjError = JSONObject(it.errorBody()?.string())
                    if (it.code() == 401 || it.code() == 403) {
                        showDialogBlock(this@GameResultActivity, jObjError.getString("message"))
                    } else {
                        showToasts(this@GameResultActivity, jObjError.getString("message"))
                    }
                }
            }
    }


    /**
     * Called only after a successful reward, so a share is counted on the server only once the
     * user returned from the share app and the reward succeeded.
     */
    private fun postShareCounts() {
        lifecycleScope.launch(myHandler) {
            try {
                postShareCountsApi()
            } catch (e: Exception) {
                pref.hideProgress()
                showMessageInternet(this@GameResultActivity, e)
            }
        }
    }

    /**
     * Posts the same date and share kind that getShareCountsApi checked, which raises the server
     * count used for the daily limit.
     */
    private suspend fun postShareCountsApi() {
        date = dateFormat!!.format(calender!!.time)
        Log.i("date", date)
        val shareitem = ShareCountRequest(date, sharingType)
        RetrofitFactory.api.postShareCounts("Bearer ${pref.authToken}", shareitem)
            .also {
                if (it.code() == 200) {
                        pref.hideProgress()
                } else {
                    pref.hideProgress()
                    val jObjError = JSONObject(it.errorBody()?.string())
                    if (it.code() == 401 || it.code() == 403) {
                        showDialogBlock(this@GameResultActivity, jObjError.getString("message"))
                    } else {
                        showToasts(this@GameResultActivity, jObjError.getString("message"))
                    }
                }
            }
    }

    /**
     * Shows the progress view, then calls the solo or duo score endpoint; the progress is hidden
     * as soon as a response arrives, before either result path runs.
     */
    private suspend fun QuizScoreApi() {
        pref.showProgress(this@GameResultActivity)
        var response: Response<QuizScoreResponse>
        // Both branches differ only in the second request value: 1 when launched from notiSource,
        // 0 otherwise; the gametype then picks the endpoint.
        response = if (source == "notiSource") {
            val quizScoreRequest = QuizScoreRequest(quizId, 1)
            if (pref.gametype != "Solo") {
                RetrofitFactory.api.quizScore("Bearer ${pref.authToken}", quizScoreRequest)
            }
            else {
                RetrofitFactory.api.soloQuizScore("Bearer ${pref.authToken}", quizScoreRequest)
            }
        } else {
            val quizScoreRequest = QuizScoreRequest(quizId, 0)
            if (pref.gametype != "Solo") {
                RetrofitFactory.api.quizScore("Bearer ${pref.authToken}", quizScoreRequest)
            }
            else {
                RetrofitFactory.api.soloQuizScore("Bearer ${pref.authToken}", quizScoreRequest)
            }
        }
        pref.hideProgress()
        if (response.isSuccessful) {
            // The success body is required to be non-null; a null body throws into initAll's
            // catch.
            val data = response.body()!!
            if (pref.gametype == "Solo") {
                findViewById<RegularTextView>(R.id.tvSoloPlyrScore).text = data.user_score.toString()
                score = response.body()!!.user_score.toString()
            }
            else {
                findViewById<RegularTextView>(R.id.tvFirstPlyrScore).text = data.user1_score.toString()
                score = response.body()!!.user1_score.toString()
                // An opponent_is_completed of -1 shows Awaiting... in place of a score, and any
                // other value shows opponent_score.
                if (!data.opponent_is_completed.equals(-1)) {
                    findViewById<RegularTextView>(R.id.tvSecondPlyrScore).text = data.opponent_score.toString()
                }
                else{
                    findViewById<RegularTextView>(R.id.tvSecondPlyrScore).text = "Awaiting..."
                }
            }
        } else {
            // Same error handling as the other requests: 401 or 403 opens the blocking dialog, and
            // any other code shows the server message.
            val jObjError = JSONObject(response.errorBody()?.string())
            if (response.code() == 401 || response.code() == 403) {
                showDialogBlock(this@GameResultActivity, jObjError.getString("message"))
            } else {
                showToasts(this@GameResultActivity, jObjError.getString("message"))
            }
        }
    }


    /**
     * Runs on first show and on every return, including coming back from a share app.
     */
    override fun onResume() {
        super.onResume()
        // An isSubscribed of 0 shows the pro button; any other value hides it.
        if(pref.isSubscribed==0){
            findViewById<ImageView>(R.id.ivFabGameResult).visibility=View.VISIBLE
        }
        else{
            findViewById<ImageView>(R.id.ivFabGameResult).visibility=View.GONE
        }
        // A new observer is attached on every resume, and onPause removes it. It only warns when
        // the connection drops.
        networkConnectivity = NetworkConnectivity(
            application
        )
        networkConnectivity.observe(this) { isConnected ->
            if (isConnected == false) {
                showToasts(
                    this@GameResultActivity,
                    "Please check your internet connection and try again."
                )
            }
        }
        // True only when onStop ran after a launched share, so the reward is requested once per
        // share, and the flag is cleared first so a later resume does not repeat it.
        if (isShared) {
            pref.showProgress(this@GameResultActivity)
            isShared = false
            EarnPills()
        }
    }


    /**
     * Called back by the purchase sheet; it repeats onResume's visibility rule so the button
     * disappears once pref.isSubscribed is no longer 0.
     */
    override fun onBuyClick() {
        if(pref.isSubscribed==0){
            findViewById<ImageView>(R.id.ivFabGameResult).visibility=View.VISIBLE
        }
        else{
            findViewById<ImageView>(R.id.ivFabGameResult).visibility=View.GONE
        }
    }

    /**
     * Removes the observer that onResume attached, so resumes do not pile up duplicate warnings.
     */
    override fun onPause() {
        super.onPause()
        networkConnectivity.removeObservers(this)
    }

    /**
     * Set right after a share intent starts; onStop turns it into isShared so the reward waits
     * until this screen has actually been left.
     */
    var isSharedClick: Boolean = false
    /**
     * A share app coming to the front stops this activity, and that is the point where a pending
     * share click becomes a reward due on the next resume.
     */
    override fun onStop() {
        super.onStop()
        if (isSharedClick) {
            isShared = true
            isSharedClick = false
        }
    }

    /**
     * System back always goes to the dashboard and clears this task's activities, with no network
     * check.
     */
    override fun onBackPressed() {
        startActivity(Intent(this@GameResultActivity, DashboardActivity::class.java))
        finishAffinity()
    }

    companion object {
        /**
         * Lives in the companion object, so it is shared by every instance and outlives activity
         * recreation; onClick sets it before each share, and both share count requests read it.
         */
        var sharingType: String = "" //For S - Sharing , T- Texting
    }


}
