/*
 * Shows the screen after a game ends and routes the player onward: ending the game, free rewards,
 * the drug store, sharing, spending a life to continue, or the pro-version offer. onCreate reads
 * the quiz id and source from the intent, and initAll builds two modal dialogs, the preference
 * helper, a coroutine error handler and the click wiring, so it must run before any click or
 * onResume. Every click lands in onClick, where each branch except the dialog buttons first checks
 * the network. Spending a life calls the useLives API in a coroutine, and a 200 reply forwards
 * quizId and source to CategorySpinActivity. onResume and onBuyClick set the pro button's
 * visibility from the subscription flag, and onResume also watches connectivity until onPause.
 */
package com.galsavik.crack.main.view.categoryChooseActivities

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.galsavik.crack.R
import com.galsavik.crack.main.listener.BuyClick
import com.galsavik.crack.main.model.EventDataModel
import com.galsavik.crack.main.view.ShareActivity
import com.galsavik.crack.main.view.WinLosseactivity.LoseActivity
import com.galsavik.crack.main.view.fragment.BuyProVersionFragment
import com.galsavik.crack.main.view.mainActivities.DashboardActivity
import com.galsavik.crack.main.view.mainActivities.DrugStoreActivity
import com.galsavik.crack.main.view.mainActivities.FreeRewardsActivity
import com.galsavik.crack.utils.isNetworkAvailable
import com.galsavik.crack.utils.NetworkConnectivity
import com.galsavik.crack.utils.PrefHelper
import com.galsavik.crack.utils.RetrofitFactory
import com.galsavik.crack.utils.setFullScreen
import com.galsavik.crack.utils.showDialogBlock
import com.galsavik.crack.utils.showMessageInternet
import com.galsavik.crack.utils.showToast
import com.galsavik.crack.utils.showToasts
import com.galsavik.crack.utils.viewUtils.HardBoldTextView
import com.galsavik.crack.utils.viewUtils.RegularTextView
import kotlinx.android.synthetic.main.activity_end_game.*
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Implements BuyClick so it can be handed to BuyProVersionFragment.newInstance, and onBuyClick
 * refreshes the pro button from the subscription flag.
 */
class EndGameActivity : AppCompatActivity(), View.OnClickListener,BuyClick {

    lateinit var imgCloseBuy: ImageView
    lateinit var txtPillslives: RegularTextView
    lateinit var btnBuyNow: RegularTextView
    lateinit var linearpills: LinearLayout
    lateinit var imgCloseResume: ImageView
    lateinit var btnResumeIn: HardBoldTextView
    lateinit var dialogBuyPillLife: Dialog
    lateinit var dialogResume: Dialog
    lateinit var linearHeart: LinearLayout
    /**
     * Assigned in initAll and passed to lifecycleScope.launch, so an exception that escapes the
     * coroutine still hides the progress indicator and is logged instead of crashing the screen.
     */
    lateinit var myHandler: CoroutineExceptionHandler
    lateinit var pref: PrefHelper
    /**
     * Zero means the intent carried no quizId; the end-game branch of onClick uses that to choose
     * between LoseActivity and the dashboard.
     */
    private var quizId = 0
    /**
     * Kept only to forward to CategorySpinActivity after a life is used successfully.
     */
    private var source = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setFullScreen(this)
        // The layout must be set before initAll, because the synthetic view references used there
        // resolve against it.
        setContentView(R.layout.activity_end_game)
        getData()
        initAll()
    }

    private fun getData() {
        // A missing extra becomes an empty string, so the later putExtra always forwards a
        // non-null value.
        if (intent.getStringExtra("source") != null) {
            source = intent.getStringExtra("source")!!
        } else {
            source = ""
        }
        quizId = intent.getIntExtra("quizId", 0)
    }

    private fun initAll() {

        //init buy now dialog
        dialogBuyPillLife = Dialog(this@EndGameActivity, android.R.style.Theme_Light)
        // A window feature must be requested before setContentView on the dialog, otherwise
        // Android throws.
        dialogBuyPillLife.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialogBuyPillLife.window?.setBackgroundDrawable(
            ColorDrawable(
                Color.parseColor(
                    "#99000000"
                )
            )
        )
        dialogBuyPillLife.setContentView(R.layout.dialog_buy_now)
        // With both cancel paths off, back presses and outside taps are ignored and the dialog
        // only closes through imgCloseBuy.
        dialogBuyPillLife.setCancelable(false)
        dialogBuyPillLife.setCanceledOnTouchOutside(false)
        // These lookups only work after the dialog's setContentView above, since they search the
        // dialog's layout, not the activity's.
        imgCloseBuy = dialogBuyPillLife.findViewById(R.id.imgCloseBuy)
        txtPillslives = dialogBuyPillLife.findViewById(R.id.txtPillslives)
        btnBuyNow = dialogBuyPillLife.findViewById(R.id.btnBuyNow)

        //init resume dialog
        dialogResume = Dialog(this@EndGameActivity, android.R.style.Theme_Light)
        dialogResume.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialogResume.window?.setBackgroundDrawable(
            ColorDrawable(
                Color.parseColor(
                    "#99000000"
                )
            )
        )
        dialogResume.setContentView(R.layout.dialog_resume)
        // As with the buy dialog, this one closes only through imgCloseResume or btnResumeIn, and
        // both just dismiss it.
        dialogResume.setCancelable(false)
        dialogResume.setCanceledOnTouchOutside(false)
        linearHeart = dialogResume.findViewById(R.id.linearHeart)
        linearpills =
            dialogResume.findViewById(R.id.linearpills)
        imgCloseResume = dialogResume.findViewById(R.id.imgCloseResume)
        btnResumeIn = dialogResume.findViewById(R.id.btnResumeIn)

        // Created here and read again in onResume and the API call; onCreate runs before onResume,
        // so it is always set by then.
        pref = PrefHelper(this@EndGameActivity)
        this.myHandler = CoroutineExceptionHandler { _, exception ->
            pref.hideProgress()
            Log.e("CoroutineException", "Exception handled: ${exception.localizedMessage}")
        }

        txtendGame.setOnClickListener(this)
        txtFreeRewards.setOnClickListener(this)
        txtDrugStore.setOnClickListener(this)
        txtShareEarnfree.setOnClickListener(this)
        linearUseLife.setOnClickListener(this)
        imgCloseBuy.setOnClickListener(this)
        imgCloseResume.setOnClickListener(this)
        btnResumeIn.setOnClickListener(this)
        btnBuyNow.setOnClickListener(this)
        ivFabEndGame.setOnClickListener(this)

    }

    override fun onClick(v: View?) {
        // Branches match the clicked view against each wired view; a view not listed falls through
        // and nothing happens.
        when (v) {
            txtendGame -> {
                if (!isNetworkAvailable(this)) {
                    showToasts(
                        this,
                        "Please check your internet connection and try again."
                    )
                } else {
                    // With a quiz id the player goes to LoseActivity and this screen stays on the
                    // back stack; with 0 the dashboard opens and finishAffinity closes this
                    // activity and those below it in the task.
                    if (quizId != 0) {
                        val intent = Intent(this, LoseActivity::class.java)
                        intent.putExtra("quizId", quizId)
                        startActivity(intent)
                    }else{
                        startActivity(Intent(this, DashboardActivity::class.java))
                        finishAffinity()
                    }
                }
            }
            txtFreeRewards -> {
                if (!isNetworkAvailable(this)) {
                    showToasts(
                        this,
                        "Please check your internet connection and try again."
                    )
                } else {
                    startActivity(Intent(this, FreeRewardsActivity::class.java))
                }
            }
            txtDrugStore -> {
                if (!isNetworkAvailable(this)) {
                    showToasts(
                        this,
                        "Please check your internet connection and try again."
                    )
                } else {
                    startActivity(Intent(this, DrugStoreActivity::class.java))
                }
            }
            txtShareEarnfree -> {
                if (!isNetworkAvailable(this)) {
                    showToasts(
                        this,
                        "Please check your internet connection and try again."
                    )
                } else {
                    val intent = Intent(this, ShareActivity::class.java)
                        .putExtra(
                            "shareContent",
                            resources.getString(R.string.infection_share_content)
                        ).putExtra("event", "through choose infection category")
                    // The share request carries an empty uri and an earning of 0 alongside the
                    // share text and event label.
                    intent.putExtra("source", "screenshot")
                        .putExtra("uri", "")
                        .putExtra("earning", 0)
                    startActivity(intent)
                }
            }
            linearUseLife -> {
                if (!isNetworkAvailable(this)) {
                    showToasts(
                        this,
                        "Please check your internet connection and try again."
                    )
                } else {
                    // Progress is shown before the request; the catch hides it and shows the
                    // error, and lifecycleScope cancels the call if the activity is destroyed.
                    lifecycleScope.launch(myHandler) {
                        pref.showProgress(this@EndGameActivity)
                        try {
                            hitLifeUseApi()
                        } catch (e: Exception) {
                            pref.hideProgress()
                            showMessageInternet(this@EndGameActivity,e)
                        }
                    }
                }
            }
            imgCloseBuy -> {
                dialogBuyPillLife.dismiss()
            }

            imgCloseResume -> {
                dialogResume.dismiss()
            }
            btnResumeIn -> {
                dialogResume.dismiss()
            }
            btnBuyNow -> {
            }
            ivFabEndGame -> {
                if (!isNetworkAvailable(this)) {
                    showToasts(
                        this,
                        "Please check your internet connection and try again."
                    )
                } else {
                    val dialog = BuyProVersionFragment.newInstance(this)
                    dialog.show(supportFragmentManager, dialog.tag)
                }

            }
        }
    }

    private suspend fun hitLifeUseApi() {
        val params = EventDataModel("through question")

        // The stored auth token is sent as a Bearer header with the event label in the body.
        val response = RetrofitFactory.api.useLives(
            "Bearer " + pref.authToken,
            params
        )
        // Hiding progress before branching clears the indicator for every response code, not only
        // success.
        pref.hideProgress()

        when (response.code()) {
            200 -> {
                val intent = Intent(this, CategorySpinActivity::class.java)
                    .putExtra("quizId", quizId)
                    .putExtra("source", source)
                startActivity(intent)
                // finishAffinity clears this activity and those below it in the task, so back from
                // the spin screen cannot return to the end-game screen.
                finishAffinity()
            }

            204 -> {
                // A 204 reply is treated as having no lives left, so the player stays on this
                // screen.
                showToast(this, "You don't have enough lives. Buy Lives to continue playing")
            }

            else -> {
                try {
                    // An error body that is not valid JSON or has no message field throws here and
                    // falls to the catch, which shows a generic network or error message instead.
                    val jObject = JSONObject(response.errorBody()?.string())
                    when (response.code()) {
                        // 401 and 403 show the server's message in a blocking dialog; every other
                        // failure code only shows it as a toast.
                        403, 401 -> {
                            val message = jObject.getString("message")
                            showDialogBlock(this, message)

                        }
                        else -> {
                            showToasts(this, jObject.getString("message"))
                        }
                    }
                } catch (e: Exception) {
                    showMessageInternet(this,e)
                }
            }
        }

    }

    /**
     * The back button does nothing here, so the player has to leave through one of the screen's
     * actions.
     */
    override fun onBackPressed() {
        return
    }

    lateinit var networkConnectivity: NetworkConnectivity

    override fun onResume() {
        super.onResume()

        // An isSubscribed value of 0 shows the pro-version button and any other value hides it;
        // checking on each resume updates it after returning from another screen.
        if(pref.isSubscribed()==0){
            ivFabEndGame.visibility=View.VISIBLE
        }else{
            ivFabEndGame.visibility=View.GONE
        }

        // A new observer is attached on every resume, bound to this activity as the lifecycle
        // owner.
        networkConnectivity = NetworkConnectivity(this.application)
        networkConnectivity.observe(this) { isAvailable ->
            when (isAvailable) {
                true -> {

                }

                // Only a lost connection is reported; regaining it changes nothing on screen.
                false -> {
                    showToasts(
                        this,
                        "Please check your internet connection and try again."
                    )
                }
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // The observer added in onResume goes here, so resuming does not pile them up.
        networkConnectivity.removeObservers(this)
    }

    /**
     * Applies the same visibility rule as onResume, so the pro button hides as soon as a purchase
     * callback arrives, without waiting for a resume.
     */
    override fun onBuyClick() {
        if(pref.isSubscribed()==0){
            ivFabEndGame.visibility=View.VISIBLE
        }else{
            ivFabEndGame.visibility=View.GONE
        }
    }
}
