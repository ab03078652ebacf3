/*
 * Shows the pre-game screen of a two-player battle: both players' names and avatars, a start
 * button that opens CategorySpinActivity with the quiz id, and an upsell button for the pro
 * version. The "source" extra picks the path. "notiSource" stores the opponent details from the
 * intent in PrefHelper, fetches categories and reports the quiz notification to the server.
 * "splash" fetches categories and, on each resume, joins the quiz named by the Branch link. State
 * is shared through PrefHelper and through SplashActivity1.quiz_id, type and quantity. Coroutine
 * failures end in toasts or dialogs and hide the progress indicator.
 */
package com.galsavik.crack.main.view.GameActivities

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope

import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.galsavik.crack.R
import com.galsavik.crack.data.model.categoryModels.CategoryModel
import com.galsavik.crack.data.model.notification.UpdateQuizNotificationRequest
import com.galsavik.crack.data.model.quizLink.UpdateQuizUserRequest
import com.galsavik.crack.main.listener.BuyClick
import com.galsavik.crack.main.view.categoryChooseActivities.CategorySpinActivity
import com.galsavik.crack.main.view.fragment.BuyProVersionFragment
import com.galsavik.crack.main.view.splashActivities.SplashActivity1
import com.galsavik.crack.utils.ConstantUtils
import com.galsavik.crack.utils.NetworkConnectivity
import com.galsavik.crack.utils.PrefHelper
import com.galsavik.crack.utils.RetrofitFactory
import com.galsavik.crack.utils.S3Utils
import com.galsavik.crack.utils.setFullScreen
import com.galsavik.crack.utils.showDialogBlock
import com.galsavik.crack.utils.showLinkExpireDialog
import com.galsavik.crack.utils.showMessageInternet
import com.galsavik.crack.utils.showToast
import com.galsavik.crack.utils.showToasts
import com.galsavik.crack.utils.isNetworkAvailable
import com.galsavik.crack.utils.viewUtils.HardBoldTextView
import com.galsavik.crack.utils.viewUtils.RegularTextView

import de.hdodenhof.circleimageview.CircleImageView

import io.branch.referral.Branch

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.launch

import org.json.JSONObject

class TwoPlayerBattleActivity : AppCompatActivity(), View.OnClickListener,BuyClick {
    lateinit var pref: PrefHelper
    /**
     * Catches exceptions that escape a launched block's own try/catch, such as one thrown inside a
     * catch branch. It hides the progress indicator and logs the message instead of letting the
     * coroutine fail the activity.
     */
    lateinit var myHandler: CoroutineExceptionHandler
    /**
     * Reassigned every time an observer is attached, so it holds only the most recent instance,
     * which is the one onPause detaches.
     */
    lateinit var networkConnectivity: NetworkConnectivity
    var playerName = ""
    /**
     * Stays 0 when the extra is missing, and is then sent as-is to updateQuizNotification and
     * CategorySpinActivity.
     */
    private var quizId = 0
    private  var source = ""
    /**
     * Filled at most once per activity by fetchcategory, because initfetchcategory only fetches
     * while this list is empty.
     */
    var listCategory = ArrayList<CategoryModel>()
    /**
     * Parallel to listCategory: entry i is the share URL for listCategory[i].image_url, so three
     * categories give three URLs at matching indexes.
     */
    var listImages = ArrayList<String>()
    private var profilePic = ""
    private var gametype = ""
    private var opponentName = ""
    private var opponentId = 0
    private lateinit var notificationManager: NotificationManager

    override fun onCreate(savedInstanceState: Bundle?) {
        setFullScreen(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_two_player_battle)
        initAll()
    }
    private fun initAll(){
        pref = PrefHelper(this)
        listCategory = ArrayList()
        myHandler = object : AbstractCoroutineContextElement(CoroutineExceptionHandler),
            CoroutineExceptionHandler {
            override fun handleException(context: CoroutineContext, exception: Throwable) {
                pref.hideProgress()
                Log.e("CoroutineException", "Exception handled: ${exception.localizedMessage}")
            }
        }

        // NotificationManager initialize
        notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Cancel the notification by ID
        notificationManager.cancel(ConstantUtils.NOTIFICATION_ID_L)
        notificationManager.cancel(ConstantUtils.NOTIFICATION_ID_CQ)

        // A missing extra becomes the text "null", not an empty string. Later checks compare
        // against "null" for this reason.
        playerName = intent.getStringExtra("playername") ?: "null"
        quizId = intent.getIntExtra("quizId",0)
        source = intent.getStringExtra("source") ?: "null"
        if (source =="notiSource"){
            // Calling toString on a missing string extra yields the text "null", the same marker
            // used above.
            profilePic = intent.getStringExtra("profilePic").toString()
            gametype = intent.getStringExtra("gametype").toString()
            opponentName = intent.getStringExtra("opponentName").toString()
            // Defaults to 0 when the notification carried no opponent id, and that 0 is still
            // stored.
            opponentId = intent.getIntExtra("opponentId",0)
            if(profilePic!=null) pref.setOpponentProfileImage(profilePic)
            pref.setOpponentId(opponentId)
            pref.setOpponentName(opponentName)
            val pref = PrefHelper(this)
            pref.setGametype(gametype)
        }
        val imgBackToolbar: ImageView = findViewById(R.id.imgBackToolbar)
        imgBackToolbar.visibility = View.GONE
        val txtToolbar: HardBoldTextView = findViewById(R.id.txtToolbar)
        txtToolbar.text = "2 Player Battle"

        val txtStartGame:RegularTextView = findViewById(R.id.txtStartGame)
        txtStartGame.setOnClickListener(this)
        findViewById<ImageView>(R.id.ivFabTwoPlayerBattle).setOnClickListener(this)
        // Read back from PrefHelper, so a notification launch shows the name stored just above,
        // while other launches show whatever was saved earlier.
        findViewById<RegularTextView>(R.id.txtNameSecondPlayer).text = pref.getOpponentName()
        findViewById<RegularTextView>(R.id.txtNameFirstPlayer).text = pref.getUserName()
        // The picture loads only when it is non-empty and not the text "null". Otherwise the
        // layout's default image stays.
        if (pref.getProfilePic().isNotEmpty()) {
            if (pref.getProfilePic()!="null"){
                Glide.with(this).load(pref.getProfilePic()).placeholder(R.drawable.placeholder_profile_img_lg).into(findViewById<CircleImageView>(R.id.imgFirstPlayer))
            }
        }

        if (!pref.getOpponentProfileImage().isNullOrEmpty()) {
            if (pref.getOpponentProfileImage()!="null"){
                // Overwrites the stored value with the share URL generated from it before loading,
                // so later readers of this preference get the URL.
                pref.setOpponentProfileImage(S3Utils.generateS3ShareUrl(this,pref.getOpponentProfileImage()))
                Glide.with(this).load(pref.getOpponentProfileImage()).placeholder(R.drawable.placeholder_profile_img_lg).into(findViewById<CircleImageView>(R.id.imgSecondPlayer))

            }
        }
        networkCheck()

        // Any other source skips the category fetch entirely.
        if (source=="notiSource" || source=="splash"){
            initfetchcategory()
        }
        if (source=="notiSource"){
            // Runs in lifecycleScope, so the request is cancelled if the activity is destroyed
            // first.
            lifecycleScope.launch(myHandler) {
                try {
                    updateNotificationApi()
                } catch (e: Exception) {
                    pref.hideProgress()
                    showMessageInternet(this@TwoPlayerBattleActivity, e)
                }
            }
        }

    }

    /**
     * Sends quizId to the server and ignores a 200 reply. For any other code, including other 2xx
     * codes, it parses the error body as JSON and reads "message". A 401 or 403 shows a blocking
     * dialog, and any other code shows a toast. A body that isn't JSON with a "message" field
     * throws, and the caller's catch reports it.
     */
    private suspend fun updateNotificationApi() {
        val model = UpdateQuizNotificationRequest(quizId)
        val response =    RetrofitFactory.api.updateQuizNotification("Bearer ${pref.getAuthToken()}",model)
        if (response.code() != 200) {
            val errorObject = JSONObject(response.errorBody()?.string())
            if (response.code() == 401 || response.code() == 403) {
                val message = errorObject.getString("message")
                showDialogBlock(this@TwoPlayerBattleActivity, message)
            } else {
                showToasts(
                    this,
                    errorObject.getString("message")
                )
            }
        }
    }

    /**
     * Shows the progress indicator, which fetchcategory hides on both of its branches, or the
     * catch hides on failure. The observer fires on each connectivity change. For example, the
     * first true value fetches, while a later true value after the list has loaded does nothing.
     */
    private fun initfetchcategory() {
        pref.showProgress(this)
        networkConnectivity = NetworkConnectivity(application)
        networkConnectivity.observe(this, Observer { isNetworkAvailable ->
            if (isNetworkAvailable == true) {
                if (listCategory.isEmpty()) {
                    lifecycleScope.launch(myHandler) {
                        try {
                            fetchcategory()
                        } catch (e: Exception) {
                            pref.hideProgress()
                            showMessageInternet(this@TwoPlayerBattleActivity, e)
                        }
                    }
                }
            } else if (isNetworkAvailable == false) {
                showToast(this, "Please check your internet connection and try again.")
            }
        })
    }

    /**
     * Appends the server's categories and saves the whole list as JSON. It then builds one share
     * URL per category in the same order and saves that list too. Error replies follow the same
     * 401/403 dialog and toast rule as updateNotificationApi.
     */
    suspend fun fetchcategory() {
        val response = RetrofitFactory.api.getcategory("Bearer ${pref.getAuthToken()}")

        if (response.isSuccessful) {
            pref.hideProgress()
            val categoryList = response.body()
            // A null body leaves both lists and the preferences untouched. The progress indicator
            // has already been hidden.
            if (categoryList != null) {
                listCategory.addAll(categoryList)
                if (listCategory.isNotEmpty()) {
                    val gson = Gson()
                    val listCategoryStr = gson.toJson(listCategory)
                    pref.setListCategory(listCategoryStr)
                    for (i in listCategory.indices) {
                        val image = S3Utils.generateS3ShareUrl(this,listCategory[i].image_url)
                        listImages.add(image)
                    }
                    val listImageStr = gson.toJson(listImages)
                    pref.setListImage(listImageStr)

                }
            }

        }else{
            pref.hideProgress()
            val errorObject = JSONObject(response.errorBody()?.string())
            if (response.code() == 401 || response.code() == 403) {
                val message = errorObject.getString("message")
                showDialogBlock(this@TwoPlayerBattleActivity, message)
            } else {
                showToasts(
                    this,
                    errorObject.getString("message")
                )
            }
        }
    }

    /**
     * Only warns about lost connectivity. It never retries anything.
     */
    private fun networkCheck() {
        networkConnectivity = NetworkConnectivity(application)
        networkConnectivity.observe(this, Observer { isNetworkAvailable ->
            if (!isNetworkAvailable) {
                showToast(this, "Please check your internet connection and try again.")
            }
        })
    }
    /**
     * Tells the two clickable views apart by identity against the views looked up by id.
     */
    override fun onClick(v: View) {
        if (v === findViewById<RegularTextView>(R.id.txtStartGame)) {
            if (isNetworkAvailable(this)) {
                // Saves the name now on screen, which updateQuizUserApi may have replaced with the
                // joined player's name, so the next screen sees that name.
                pref.setOpponentName(findViewById<RegularTextView>(R.id.txtNameSecondPlayer).text.toString())
                startActivity(
                    Intent(this, CategorySpinActivity::class.java)
                        .putExtra("quizId", quizId)
                )
            }else {
                showToast(this, "Please check your internet connection and try again.")

            }
        }
        if (v === findViewById<ImageView>(R.id.ivFabTwoPlayerBattle)) {
            // Passing the activity hands the fragment this BuyClick, so onBuyClick can refresh the
            // upsell button.
            val fragment = BuyProVersionFragment.newInstance(this)
            fragment.show(supportFragmentManager, fragment.tag)
        }
    }

    override fun onResume() {
        super.onResume()
        // A value of 0 shows the upsell button. Any other value hides it.
        if (pref.isSubscribed() == 0){
            findViewById<ImageView>(R.id.ivFabTwoPlayerBattle).visibility =View.VISIBLE
        }else{
            findViewById<ImageView>(R.id.ivFabTwoPlayerBattle).visibility =View.GONE
        }
        // Attaches a fresh observer on every resume. onPause removes it again.
        networkConnectivity = NetworkConnectivity(application)
        networkConnectivity.observe(this, Observer { isNetworkAvailable ->
            if (isNetworkAvailable == false){
                showToasts(this, "Please check your internet connection and try again.")
            }
        })
        // On a splash launch, the quiz comes from Branch's latest referring params. getString
        // throws if "quiz_id" is absent, and the catch reports it. The check runs again on every
        // resume while source is "splash" and the link's quiz is still pending: a join that
        // succeeded or found the link expired clears SplashActivity1.quiz_id.
        if (source=="splash" && SplashActivity1.quiz_id != ""){
            if (isNetworkAvailable(this)) {
                try {
                    val branch: Branch = Branch.getInstance()
                    val referringParams: JSONObject = branch.latestReferringParams
                    val  quiz_id: String = referringParams.getString("quiz_id")
                  updateQuizUserApi(quiz_id, SplashActivity1.type, SplashActivity1.quantity);

                } catch (e: Exception) {
                    pref.hideProgress()
                    showMessageInternet(this@TwoPlayerBattleActivity, e)
                }
            } else {
                showToasts(this, "Please check your internet connection and try again.")
            }
        }
    }

    /**
     * On a 200 reply it shows the joined player's name and picture, clears the pending link, sets
     * the game type to "YourTurn" and stores the opponent's user id. A null body makes the
     * non-null assertions throw, and the catch reports that.
     */
    private fun updateQuizUserApi(quiz_id: String, type: String, quantity: String) {
        lifecycleScope.launch(myHandler) {
            try {
                // toInt throws NumberFormatException on empty or non-numeric text. The catch below
                // handles it.
                val model = UpdateQuizUserRequest(quiz_id.toInt(),type,quantity.toInt())
                val response = RetrofitFactory.api.updateQuizUser("Bearer ${pref.getAuthToken()}",model)
                if (response.code() == 200) {
                    // The name is replaced unless the server sent the literal text "null".
                    if (response.body()!!.username!="null"){
                        findViewById<RegularTextView>(R.id.txtNameSecondPlayer).text = response.body()!!.username
                    }
                    if (response.body()!!.profile_pic.isNotEmpty()){
                        if (response.body()!!.profile_pic!="null"){
                            val image = S3Utils.generateS3ShareUrl(this@TwoPlayerBattleActivity,response.body()!!.profile_pic)
                            Glide.with(this@TwoPlayerBattleActivity).load(image).placeholder(R.drawable.placeholder_profile_img_lg).into(findViewById<CircleImageView>(R.id.imgSecondPlayer))
                        }
                    }
                    // Puts the pending link values held on SplashActivity1 back to their starting
                    // values so the same link isn't joined again.
                    SplashActivity1.quiz_id = ""
                    SplashActivity1.type = " "
                    SplashActivity1.quantity = "0"
                    pref.setGametype("YourTurn")
                    response.body()!!.user_id
                    pref.setOpponentId(response.body()!!.user_id)
                } else {
                    val errorObject = JSONObject(response.errorBody()?.string())
                    // A 403 shows the block dialog and leaves the link pending, so the next resume
                    // tries it again. A 401 clears the pending link before showing the expiry
                    // dialog. Any other code shows a toast and leaves the link pending.
                    if (response.code() == 403) {
                        val message = errorObject.getString("message")
                        showDialogBlock(this@TwoPlayerBattleActivity, message)
                    }else if (response.code() == 401) {
                        SplashActivity1.quiz_id = ""
                        SplashActivity1.type = " "
                        SplashActivity1.quantity = "0"
                        val message = errorObject.getString("message")
                        showLinkExpireDialog(this@TwoPlayerBattleActivity, message)
                    }else {
                        showToasts(
                            this@TwoPlayerBattleActivity,
                            errorObject.getString("message")
                        )
                    }
                }
            } catch (e: Exception) {
                pref.hideProgress()
                showMessageInternet(this@TwoPlayerBattleActivity, e)
            }

        }

    }


    override fun onPause() {
        super.onPause()
        // The observer added in onResume goes here, so resuming does not pile them up.
        networkConnectivity.removeObservers(this)
    }

    /**
     * The empty override swallows back presses, so the back button never leaves this screen.
     */
    override fun onBackPressed() {}
    /**
     * Called through the BuyClick handed to BuyProVersionFragment. It re-reads the subscription
     * state the same way onResume does.
     */
    override fun onBuyClick() {
        if (pref.isSubscribed() == 0){
            findViewById<ImageView>(R.id.ivFabTwoPlayerBattle).visibility =View.VISIBLE
        }else{
            findViewById<ImageView>(R.id.ivFabTwoPlayerBattle).visibility =View.GONE
        }
    }
}
