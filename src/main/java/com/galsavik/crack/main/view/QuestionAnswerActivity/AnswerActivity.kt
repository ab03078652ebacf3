/*
 * Shows the screen that follows a correctly answered quiz question. It displays the question, the
 * four options with the correct one raised to full opacity, the points earned and the category
 * image. Launch values come from intent extras, and the question text comes from the levels JSON
 * kept in PrefHelper. The category image URL is found by position in the cached category and image
 * JSON lists; when the category cache is empty it is fetched from the server, which also fills
 * both caches. The next button either hands an incremented answer count back to the caller or, on
 * a second-chance run, asks the server whether play may go on.
 */
package com.galsavik.crack.main.view.QuestionAnswerActivity

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.galsavik.crack.R
import com.galsavik.crack.data.model.EmailSupportModel
import com.galsavik.crack.data.model.TotalUsedCategoryRequest
import com.galsavik.crack.data.model.UpdateUserEarnPonintModel
import com.galsavik.crack.data.model.categoryModels.Category
import com.galsavik.crack.data.model.categoryModels.CategoryModel
import com.galsavik.crack.data.model.questionModels.Levels
import com.galsavik.crack.main.model.UpdateUserEarnPointDataModel
import com.galsavik.crack.main.view.ShareActivity
import com.galsavik.crack.main.view.WinLosseactivity.LoseActivity
import com.galsavik.crack.main.view.categoryChooseActivities.CategorySpinActivity
import com.galsavik.crack.utils.NetworkConnectivity
import com.galsavik.crack.utils.PrefHelper
import com.galsavik.crack.utils.RetrofitFactory
import com.galsavik.crack.utils.S3Utils
import com.galsavik.crack.utils.isNetworkAvailable
import com.galsavik.crack.utils.setFullScreen
import com.galsavik.crack.utils.showDialogBlock
import com.galsavik.crack.utils.showMessageInternet
import com.galsavik.crack.utils.showToasts
import com.galsavik.crack.utils.viewUtils.HardBoldTextView
import com.galsavik.crack.utils.viewUtils.RegularTextView
import com.squareup.picasso.Picasso

import java.lang.reflect.Type

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.json.JSONObject

import retrofit2.Response

/**
 * One onClick serves both buttons registered in onCreate; it tells them apart by comparing the
 * clicked view with findViewById.
 */
class AnswerActivity : AppCompatActivity(), View.OnClickListener {
    lateinit var pref: PrefHelper
    /**
     * One-based position of the answered question in the first level's questList, so it is read at
     * index correctAnsNo - 1; for example, 3 shows questList[2] and is sent back as 4.
     */
    private var correctAnsNo = 0
    private var networkConnectivity: NetworkConnectivity? = null
    lateinit var category: String
    lateinit var myHandler: CoroutineExceptionHandler
    lateinit var points: String
    private lateinit var questionList: ArrayList<Levels>
    /**
     * Index 0 to 3 of the correct option; any other value leaves all four options at their layout
     * alpha.
     */
    var correctOption = 0
    var level = 0
    var que = ""
    /**
     * Stays null until a category id matches catID, and the image is loaded only when it is
     * non-empty.
     */
    var catImgUrl :String? = null
    private var catID = 0
    private var quizId = 0
    /**
     * Kept parallel to listImages: entry i of each belongs to the same category, because
     * fetchcategory fills both in one loop.
     */
    var listCategory= ArrayList<CategoryModel>()
    var listImages= ArrayList<String>()
    lateinit var optionList: ArrayList<String>
    /**
     * Only the exact text "secondChance" switches the next button to the server check; a missing
     * extra becomes the text "null" through toString.
     */
    private var secondChance=""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setFullScreen(this)
        setContentView(R.layout.activity_answer)
        overridePendingTransition(R.anim.zoom_in,R.anim.zoom_in)
        pref= PrefHelper(this)
        listCategory= ArrayList()
        // Set before any coroutine is launched with it; for uncaught failures it only hides the
        // progress view and logs, so the screen stays as it is.
        myHandler=object :AbstractCoroutineContextElement(CoroutineExceptionHandler),CoroutineExceptionHandler{
            override fun handleException(context: CoroutineContext, exception: Throwable) {
                pref.hideProgress()
                Log.e("CoroutineException", "Exception handled: ${exception.localizedMessage}")

            }
        }

        secondChance= intent.getStringExtra("secondChance").toString()
        correctAnsNo = intent.getIntExtra("correct", 0)
        quizId= intent.getIntExtra("quizId", 0)
        level = intent.getIntExtra("level", 0)
        catID=intent.getIntExtra("catID",0)
        correctOption = intent.getIntExtra("correctOption", 0)
        category = intent.getStringExtra("cat").toString()
        points = intent.getStringExtra("points").toString()
        // The not-null assertion makes the optionList extra a precondition; without it, onCreate
        // throws.
        optionList=intent.getStringArrayListExtra("optionList")!!

        if (pref.listCategory.isEmpty()){
            // fetchcategory hides the progress view on both of its own branches, and this catch
            // hides it when the call throws, for example when an error body is not JSON.
            lifecycleScope.launch(myHandler) {
                try {
                    pref.showProgress(this@AnswerActivity)
                    fetchcategory()
                } catch (e: Exception) {
                    pref.hideProgress()
                    showMessageInternet(this@AnswerActivity, e)
                }
            }
        }
        else{
            val gson = Gson()
            var listCat = pref.listCategory
            var type: Type = object : TypeToken<ArrayList<Category?>?>() {}.type
            var list = arrayListOf<Category>()
            list = gson.fromJson<ArrayList<Category>>(listCat, type)
            type = object : TypeToken<ArrayList<String?>?>() {}.type

            listImages= gson.fromJson(pref.listImage,type)

            // Matches by position: if list[2].id equals catID, the URL is listImages[2]; this
            // holds only because both caches were written in the same order.
            for (i in 0..<list.size) {
                if (list[i].id==catID){
                    catImgUrl=listImages[i]
                }
            }
        }



         val gson = Gson()
         var type: Type = object : TypeToken<ArrayList<Levels?>?>() {}.type
             questionList = ArrayList()
             // Only the first level is used; the question is picked by correctAnsNo below.
             questionList = gson.fromJson<ArrayList<Levels>>(pref.listLevels, type)
         // Only a non-empty list fills the option texts, and it is then read at indexes 0 to 3.
         if (optionList.size>0){
        findViewById<HardBoldTextView>(R.id.txtAns1).text = optionList[0]
        findViewById<HardBoldTextView>(R.id.txtAns2).text = optionList[1]
        findViewById<HardBoldTextView>(R.id.txtAns3).text = optionList[2]
        findViewById<HardBoldTextView>(R.id.txtAns4).text = optionList[3]}
        findViewById<RegularTextView>(R.id.txtQue).text =
            questionList[0].questList[correctAnsNo - 1].question
        que= questionList[0].questList[correctAnsNo - 1].question
        findViewById<HardBoldTextView>(R.id.txtEarnedPointsAnswer).text = "You Earned: $points Points"

        //set alpha on 100% for positive option
        when (correctOption) {
            0 -> findViewById<HardBoldTextView>(R.id.txtAns1).alpha = 1f
            1 -> findViewById<HardBoldTextView>(R.id.txtAns2).alpha = 1f
            2 -> findViewById<HardBoldTextView>(R.id.txtAns3).alpha = 1f
            3 -> findViewById<HardBoldTextView>(R.id.txtAns4).alpha = 1f
        }
        findViewById<RegularTextView>(R.id.txtNextQuest).setOnClickListener(this)
        findViewById<RegularTextView>(R.id.txtShareQuest).setOnClickListener(this)

        // In the fetch branch the coroutine usually has not finished yet, so this load in practice
        // serves the cached branch.
        if (!catImgUrl.isNullOrEmpty()){
        Picasso.get()
            .load(catImgUrl).placeholder(R.drawable.placeholder)
            .into(findViewById<ImageView>(R.id.imgCatAns))
        }

    }

    /**
     * Sends quizId and points, then shows the server's message; on failure, 401 or 403 opens the
     * block dialog and any other code shows a toast.
     */
    private fun hitupdateEarnPontApi() {
        pref.showProgress(this)

        CoroutineScope(Dispatchers.Main).launch {
            RetrofitFactory.api.updateUserEarnPoints("Bearer ",UpdateUserEarnPointDataModel(quizId,points))
                .run {
                    pref.hideProgress()
                    if (isSuccessful){
                        var updateUserEarnPonintModel: UpdateUserEarnPonintModel? = body()
                        showToasts(this@AnswerActivity,updateUserEarnPonintModel?.message.toString())

                    }
                   else {
                        try {
                            // The error body is expected to be JSON with a "message" key; a
                            // missing body or non-JSON text throws and falls to
                            // showMessageInternet.
                            val jsonObject = JSONObject(errorBody()?.string())
                            if (code() == 401 || code() == 403) {
                                showDialogBlock(this@AnswerActivity, jsonObject.getString("message"))
                            } else {
                                showToasts(this@AnswerActivity, jsonObject.getString("message"))
                            }
                        } catch (e: Exception) {
                            showMessageInternet(this@AnswerActivity, e)
                        }
                    }

                }
        }
    }

    /**
     * The connectivity check comes first, so neither path runs while offline.
     */
    override fun onClick(v: View?) {
        if (v === findViewById<View>(R.id.txtNextQuest)) {
            if (!isNetworkAvailable(this)) {
                showToasts(this, "Please check your internet connection and try again.")
            }
            else if(secondChance=="secondChance"){
                if (!isNetworkAvailable(this)) {
                    showToasts(this, "Please check your internet connection and try again.")
                }
                else {
                    totalUsedCategoryApi()
                }
            }
            else {
                // Returns with result code 2 and the next one-based position; this activity is
                // finished, so the caller resumes.
                correctAnsNo = correctAnsNo + 1
                val intent = Intent()
                intent.putExtra("correct", correctAnsNo)
                setResult(2, intent)
                finish()
            }
        } else if (v === findViewById<View>(R.id.txtShareQuest)) {
            if (!isNetworkAvailable(this)) {
                showToasts(this, "Please check your internet connection and try again.")
            }else{
                // Shares the question text followed by a fixed string resource, with a fixed
                // earning value of 250.
                startActivity(Intent(this, ShareActivity::class.java)
                    .putExtra("shareContent",que+ resources.getString(R.string.correctans_share_content))
                    .putExtra("event","through correct answer")
                    .putExtra("source","screenshot")
                    .putExtra("earning",250)
                    .putExtra("uri",""))
            }

        }
    }


    /**
     * Chooses the endpoint from pref.gametype: exactly "Solo" uses the solo endpoint, and any
     * other value uses the general one. This activity is not finished afterwards.
     */
    private fun totalUsedCategoryApi() {
        pref.showProgress(this)
        lifecycleScope.launch(myHandler) {
            val request = TotalUsedCategoryRequest(quiz_id = quizId)
            var response: Response<EmailSupportModel> = if(pref.gametype!="Solo") {
                RetrofitFactory.api.totalUsedCategory("Bearer " + pref.authToken, request)
            } else {
                RetrofitFactory.api.totalUsedCategoryForSolo("Bearer " + pref.authToken, request)
            }
            pref.hideProgress()
            if (response.isSuccessful){
                // A successful response is assumed to have a body; is_status 1 opens the category
                // spin screen, and any other value opens the lose screen.
                val emailSupportModel = response.body()!!
                if(emailSupportModel.is_status==1){

                    val intent = Intent(this@AnswerActivity, CategorySpinActivity::class.java)
                    intent.putExtra("source","Congratulations")
                    intent.putExtra("cat",category)
                    intent.putExtra("quizId",quizId)
                    startActivity(intent)

                }

                else{
                    val intent = Intent(this@AnswerActivity, LoseActivity::class.java)

                    intent.putExtra("quizId",quizId)
                    startActivity(intent)
                }

            }
            else{
                try {
                    val jsonObject = JSONObject(response.errorBody()?.string())
                    if (response.code() == 401 || response.code() == 403) {
                        showDialogBlock(this@AnswerActivity, jsonObject.getString("message"))
                    } else {
                        showToasts(this@AnswerActivity, jsonObject.getString("message"))
                    }
                } catch (e: Exception) {
                    showMessageInternet(this@AnswerActivity, e)
                }
            }
        }
    }


    /**
     * Runs inside onCreate's lifecycleScope coroutine, so the view and Picasso calls below happen
     * on the main thread. Fetched categories are appended to listCategory, saved as JSON, and each
     * image_url is turned into a usable URL through S3Utils.
     */
    private suspend fun fetchcategory() {
        var response = RetrofitFactory.api.getcategory("Bearer " + pref.authToken)
        if (response.isSuccessful) {
            pref.hideProgress()
            val list: ArrayList<CategoryModel>? = response.body()
            if (list != null) {
                listCategory.addAll(list)
                if (listCategory.isNotEmpty()) {
                    val gson = com.google.gson.Gson()
                    val json = gson.toJson(listCategory)
                    pref.listCategory = json

                    for (i in 0..<listCategory.size) {
                        val url: String =listCategory.get(i).image_url

                        var updtaedImage= S3Utils.generateS3ShareUrl(this,url)
                        listImages.add(updtaedImage)

                        if (listCategory.get(i).id==catID){
                            catImgUrl=updtaedImage
                            // onCreate's load ran before this answer came, so the image is
                            // loaded here.
                            Picasso.get().load(catImgUrl).placeholder(R.drawable.placeholder)
                                .into(findViewById<ImageView>(R.id.imgCatAns))
                        }
                    }

                    // Saved only after the loop, so the stored image list has one entry per stored
                    // category, in the same order.
                    pref.listImage=gson.toJson(listImages)
                }
            }
        } else {
            pref.hideProgress()
            // Nothing here catches a non-JSON error body; the exception rises to the catch in
            // onCreate, which shows showMessageInternet.
            val jsonObject = JSONObject(response.errorBody()?.string())
                if (response.code() == 401 || response.code() == 403) {
                    showDialogBlock(this, jsonObject.getString("message"))
                } else {
                    showToasts(this, jsonObject.getString("message"))
                }

        }
    }

    /**
     * To disbale back button
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Returning true consumes the back key, so this screen can only be left through its two
        // buttons.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onResume() {
        super.onResume()
        // A new observer is built on every resume. It shows a toast only when the value is false
        // and ignores true and null.
        networkConnectivity = NetworkConnectivity(application)
        networkConnectivity!!.observe(this) { isConnected: Boolean? ->
            if (isConnected != null) {
                if (isConnected) {

                } else {
                    showToasts(this, "Please check your internet connection and try again.")
                }
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // The observer added in onResume goes here, so resuming does not pile them up.
        networkConnectivity?.removeObservers(this)
    }

    }
