/*
 * The friend list is fetched in onCreate and shown through showOpponents, which a username search
 * reuses to replace the rows. A tap on a row only records its index in the companion's
 * selectedSearchOpponent. Play uses that index into listOpponent, while Random fetches one player
 * and starts the battle at once. All three requests go through callApi, which checks the network
 * and shows the progress, then hides it on success or failure; responses that are not successful
 * go to showError.
 */
package com.galsavik.crack.main.view.GameActivities

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.galsavik.crack.R
import com.galsavik.crack.data.model.searchModels.UserData
import com.galsavik.crack.main.adapter.SearchAdapter
import com.galsavik.crack.main.model.SearchDataModel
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
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.launch
import org.json.JSONObject
import retrofit2.Response

/**
 * Picks the opponent of a new two-player battle: a friend from the list, a player found by
 * username, or a random player. The pick is stored in pref (opponentId, opponentName,
 * opponentProfileImage) and TwoPlayerBattleActivity opens.
 */
class SelectOpponentActivity : AppCompatActivity(), View.OnClickListener {
    /**
     * Holds the auth token and the progress view, and receives the chosen opponent.
     */
    lateinit var pref: PrefHelper
    /**
     * Hides the progress and logs any exception that the try in callApi does not catch.
     */
    lateinit var myHandler: CoroutineExceptionHandler
    /**
     * The same list object is given to SearchAdapter, so it is cleared and refilled in place
     * rather than replaced.
     */
    var listOpponent = ArrayList<UserData>()
    private lateinit var searchAdapter: SearchAdapter
    private lateinit var edtSearchOpponent: EditText
    private lateinit var txtSearchOpponent: RegularTextView
    private lateinit var txtRandomOpponent: RegularTextView
    private lateinit var txtPlayOpponent: RegularTextView

    companion object {
        // The row of listOpponent that is picked, -1 while none is. SearchAdapter checks it.
        var selectedSearchOpponent = -1
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setFullScreen(this)
        setContentView(R.layout.activity_select_opponent)
        pref = PrefHelper(this)
        myHandler = CoroutineExceptionHandler { _, exception ->
            pref.hideProgress()
            Log.e("CoroutineException", "Exception handled: ${exception.localizedMessage}")
        }
        // Reset because the companion value outlives the activity, and an index from an earlier
        // visit would point into a different list.
        selectedSearchOpponent = -1
        findViewById<HardBoldTextView>(R.id.txtToolbar).text = "Select Opponent"
        findViewById<ImageView>(R.id.imgBackToolbar).setOnClickListener(this)
        edtSearchOpponent = findViewById(R.id.edtSearchOpponent)
        txtSearchOpponent = findViewById(R.id.txtSearchOpponent)
        txtRandomOpponent = findViewById(R.id.txtRandomOpponent)
        txtPlayOpponent = findViewById(R.id.txtPlayOpponent)
        txtSearchOpponent.setOnClickListener(this)
        txtRandomOpponent.setOnClickListener(this)
        txtPlayOpponent.setOnClickListener(this)
        searchAdapter = SearchAdapter(this, listOpponent) { pos -> onItemClick(pos) }
        findViewById<RecyclerView>(R.id.rvSearchOpponent).adapter = searchAdapter
        // The friends come first; a search replaces them with the players it finds.
        callApi {
            // The friend entries are mapped to UserData with the same four fields, so friend rows
            // and search rows share one list type.
            val response = RetrofitFactory.api.searchFriendsOponent("Bearer ${pref.authToken}")
            if (response.isSuccessful) {
                // body()!! throws on a successful response with no body; the exception reaches the
                // catch in callApi.
                showOpponents(response.body()!!.totalUser.map { UserData(it.full_name, it.id, it.username, it.profile_pic) })
            } else {
                showError(response)
            }
        }
    }

    override fun onClick(v: View?) {
        // The checks are separate ifs rather than else-ifs, and a view matches at most one of
        // them.
        if (v == findViewById<ImageView>(R.id.imgBackToolbar)) {
            onBackPressed()
        }
        if (v == txtSearchOpponent) {
            // Trimmed, so a query of only spaces counts as empty and nothing is sent.
            val text = edtSearchOpponent.text.toString().trim()
            if (text.isEmpty()) {
                showToast(this, "Please enter a username to search.")
            } else {
                callApi {
                    val response = RetrofitFactory.api.searchOpponent(
                        "Bearer ${pref.authToken}",
                        SearchDataModel(text)
                    )
                    if (response.isSuccessful) {
                        showOpponents(response.body()!!.totalUser)
                    } else {
                        showError(response)
                    }
                }
            }
        }
        if (v == txtRandomOpponent) {
            callApi {
                val response = RetrofitFactory.api.getRandomOpponent("Bearer ${pref.authToken}")
                if (response.isSuccessful) {
                    val opponent = response.body()!!
                    playAgainst(UserData(opponent.full_name, opponent.id, opponent.username, opponent.profile_pic))
                } else {
                    showError(response)
                }
            }
        }
        if (v == txtPlayOpponent) {
            // -1 means no row is picked, either because none was tapped or because the list was
            // just replaced.
            if (selectedSearchOpponent == -1) {
                showToast(this, "Please select an opponent.")
            } else {
                // The index is valid for the current list, since showOpponents resets it whenever
                // the list changes.
                playAgainst(listOpponent[selectedSearchOpponent])
            }
        }
    }

    private fun onItemClick(pos: Int) {
        selectedSearchOpponent = pos
        // Redraws every row so that SearchAdapter shows the new pick against
        // selectedSearchOpponent.
        searchAdapter.notifyDataSetChanged()
    }

    private fun showOpponents(list: List<UserData>) {
        listOpponent.clear()
        listOpponent.addAll(list)
        // An old index could point to a different player in the new list, so the pick is dropped.
        selectedSearchOpponent = -1
        searchAdapter.notifyDataSetChanged()
        // Shows the empty-state text when a search or the friend list returns nobody.
        findViewById<RegularTextView>(R.id.txtNoOpponent).visibility =
            if (listOpponent.isEmpty()) View.VISIBLE else View.GONE
    }

    private fun playAgainst(opponent: UserData) {
        // All three values are written before startActivity, so they are in place when the battle
        // screen opens.
        pref.opponentId = opponent.id
        pref.opponentName = opponent.username
        pref.opponentProfileImage = opponent.profile_pic
        startActivity(Intent(this, TwoPlayerBattleActivity::class.java))
    }

    /** Runs [call] with the progress shown, when online. */
    private fun callApi(call: suspend () -> Unit) {
        // When offline, no coroutine starts and the progress is never shown.
        if (!isNetworkAvailable(this)) {
            showToast(this, "Please check your internet connection and try again.")
            return
        }
        // Runs on the activity's lifecycle scope, so the request is cancelled if the activity is
        // destroyed.
        lifecycleScope.launch(myHandler) {
            try {
                pref.showProgress(this@SelectOpponentActivity)
                call()
                pref.hideProgress()
            } catch (e: Exception) {
                pref.hideProgress()
                showMessageInternet(this@SelectOpponentActivity, e)
            }
        }
    }

    private fun showError(response: Response<*>) {
        // The error body is read as JSON with a message field; a body that is not JSON, or has no
        // message, throws JSONException, which the catch in callApi handles.
        val errorObject = JSONObject(response.errorBody()?.string())
        // 401 and 403 open the blocking dialog; any other code, for example 500, shows a toast.
        if (response.code() == 401 || response.code() == 403) {
            showDialogBlock(this, errorObject.getString("message"))
        } else {
            showToasts(this, errorObject.getString("message"))
        }
    }
}
