/*
 * Shows a story screen whose navigation depends on the source intent extra: opened from the
 * dashboard, it offers a back arrow and an ordinary back press; from anywhere else, it offers Skip
 * and a press-back-twice-to-exit rule. Skip, when the network is available, leads to the tutorial
 * if the stored tutorial count is zero, or else marks the user online and opens the dashboard. The
 * online-status call runs in lifecycleScope with StoryCoroutineExceptionHandler, which reads pref,
 * so pref must be assigned in onCreate before any click can launch it.
 */
package com.galsavik.crack.main.view.loginSignUpActivity

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.ImageView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.lifecycleScope
import com.galsavik.crack.R
import com.galsavik.crack.databinding.ActivityStoryBinding
import com.galsavik.crack.main.model.OnlineStatusDataModel
import com.galsavik.crack.main.view.SettingActivities.TutorialScreenActivity
import com.galsavik.crack.main.view.mainActivities.DashboardActivity
import com.galsavik.crack.utils.PrefHelper
import com.galsavik.crack.utils.RetrofitFactory
import com.galsavik.crack.utils.setFullScreen
import com.galsavik.crack.utils.isNetworkAvailable
import com.galsavik.crack.utils.showToast
import com.galsavik.crack.utils.showToasts
import com.galsavik.crack.utils.showDialogBlock
import com.galsavik.crack.utils.showMessageInternet
import com.galsavik.crack.utils.viewUtils.HardBoldTextView
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.launch
import org.json.JSONObject

class StoryActivity : AppCompatActivity(), View.OnClickListener {
    private lateinit var binding: ActivityStoryBinding
    lateinit var pref: PrefHelper
    var source:String=""
        lateinit var  myHandler  : CoroutineExceptionHandler

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setFullScreen(this@StoryActivity)

        binding = DataBindingUtil.setContentView(this,

            R.layout.activity_story)
        binding.lifecycleOwner = this
        pref= PrefHelper(this)
        // getStringExtra gives null when the extra is missing, and toString turns that into the
        // text "null", so source then never equals "dashboard" and the Skip layout is used.
        source=intent.getStringExtra("source").toString()
 if(source=="dashboard"){
     findViewById<HardBoldTextView>(R.id.txtSkip).visibility=View.GONE
     findViewById<ImageView>(R.id.imgBackToolbar).visibility=View.VISIBLE
 }
        else{
     findViewById<HardBoldTextView>(R.id.txtSkip).visibility=View.VISIBLE
     findViewById<ImageView>(R.id.imgBackToolbar).visibility=View.GONE
 }
        // Created after pref is assigned, because the handler reaches activity.pref when an
        // exception arrives.
        myHandler = StoryCoroutineExceptionHandler(CoroutineExceptionHandler.Key, this)

        onClicklistner()
    }

    private fun onClicklistner() {
        // Both views route to onClick, which tells them apart by comparing the clicked view's
        // reference.
        binding.txtSkip.setOnClickListener(this)
        binding.imgBackToolbar.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        if (v == binding.txtSkip) {
          if(! isNetworkAvailable(this@StoryActivity)){
              showToast(
                  this@StoryActivity,
                  "Please check your internet connection and try again."
              )
          } else {
              // A tutorial count of zero opens TutorialScreenActivity without the status call; any
              // other count marks the user online and opens the dashboard. This activity is not
              // finished, so it stays beneath the started one.
              if (pref.getTutorialCount() == 0) {
                  val intent = Intent(this@StoryActivity,
                      TutorialScreenActivity::class.java)
                  startActivity(intent)
              } else {
                  // launch returns at once, so the dashboard starts while the status request may
                  // still be running.
                  hitOnlineStatusApi(1)
                  val intent = Intent(this@StoryActivity,
                      DashboardActivity::class.java)
                  startActivity(intent)
              }
          }
        }
        if (v == findViewById<ImageView>(R.id.imgBackToolbar)) {
           // super.onBackPressed bypasses this class's double-press override and goes straight to
           // the platform back handling, even when source is not dashboard.
           super.onBackPressed()
        }
    }

    // The status sent is always 1, whatever is passed in
    private fun hitOnlineStatusApi(updatedStatus: Int) {
        // myHandler catches exceptions the API call throws, such as network failures, since that
        // call sits outside the try in updateOnlineStatus.
        lifecycleScope.launch(myHandler) {
            updateOnlineStatus(1)
        }
    }
    /**
     * On a non-success response, reads the error body as JSON and shows its message field to the
     * user.
     */
    private suspend fun updateOnlineStatus(statusCode: Int) {
        val model = OnlineStatusDataModel(statusCode)
        val apiService = RetrofitFactory.getApi()
        val bearerToken = "Bearer ${pref.authToken}"
        val response = apiService.updateOnlineStatus(bearerToken, model)
        if (!response.isSuccessful) {

            try{
                val errorBody = response.errorBody()
                // If the body cannot be parsed or lacks a message field, the exception goes to the
                // catch below and is shown through showMessageInternet.
                val jObjError = JSONObject(errorBody?.string())
                // Codes 401 and 403 show the message in the blocking dialog; every other error
                // code shows it as a toast.
                if(response.code()==401||response.code()==403){
                    showDialogBlock(this@StoryActivity,jObjError.getString("message"))
                }else {
                    showToasts(this@StoryActivity, jObjError.getString("message"))
                }

            }catch (e:Exception){
                showMessageInternet(this@StoryActivity,e)
            }
        }
    }
    /**
     * Set by the first back press outside the dashboard flow and cleared 2000 ms later; a second
     * press inside that window calls finishAffinity.
     */
    private var doubleBackToExitPressedOnce = false
    override fun onBackPressed() {
        if(source=="dashboard") {
            super.onBackPressed()
        }
        else {
            if (doubleBackToExitPressedOnce) {
                // finishAffinity closes this activity together with the activities below it that
                // share its task affinity.
                finishAffinity()
                return
            }
            doubleBackToExitPressedOnce = true
            Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show()
            // The no-argument Handler binds to the calling thread's looper, which is the main
            // thread here since onBackPressed runs there.
            Handler().postDelayed({
                doubleBackToExitPressedOnce = false
            }, 2000)
        }
    }
}
