/*
 * Sends a support message typed by the user to the server and shows the server's reply as a toast.
 * onClick checks the message and the network before launching submitQuery, which clears the text
 * box only on a successful reply with a body. The floating button opens BuyProVersionFragment, and
 * its visibility follows pref.isSubscribed each time the screen resumes or onBuyClick is called.
 */
package com.galsavik.crack.main.view.SettingActivities

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.lifecycleScope
import com.galsavik.crack.R
import com.galsavik.crack.databinding.ActivityEmailSupportBinding
import com.galsavik.crack.main.listener.BuyClick
import com.galsavik.crack.main.model.EmailsupportDataModel
import com.galsavik.crack.main.view.fragment.BuyProVersionFragment
import com.galsavik.crack.utils.PrefHelper
import com.galsavik.crack.utils.RetrofitFactory
import com.galsavik.crack.utils.isNetworkAvailable
import com.galsavik.crack.utils.setFullScreen
import com.galsavik.crack.utils.showMessageInternet
import com.galsavik.crack.utils.showResponseError
import com.galsavik.crack.utils.showToast
import com.galsavik.crack.utils.showToasts
import com.galsavik.crack.utils.viewUtils.HardBoldTextView
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.launch

class EmailSupportActivity : AppCompatActivity(), View.OnClickListener, BuyClick {

    private lateinit var binding: ActivityEmailSupportBinding
    lateinit var pref: PrefHelper
    lateinit var myHandler: CoroutineExceptionHandler

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setFullScreen(this)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_email_support)
        binding.lifecycleOwner = this
        pref = PrefHelper(this)
        // Catches exceptions that escape a launched coroutine: the progress is hidden and the
        // error is only logged, with nothing shown to the user.
        myHandler = CoroutineExceptionHandler { _, exception ->
            pref.hideProgress()
            Log.e("CoroutineException", "Exception handled: " + exception.localizedMessage)
        }
        binding.toolbar.findViewById<HardBoldTextView>(R.id.txtToolbar).text = "Email Support"
        // The toolbar's back arrow behaves like the system back button.
        binding.toolbar.findViewById<ImageView>(R.id.imgBackToolbar).setOnClickListener { onBackPressed() }
        binding.txtSubmitContact.setOnClickListener(this)
        binding.ivFabEmailSupport.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // Views are matched by identity against the binding's fields rather than by id.
        when (v) {
            binding.txtSubmitContact -> {
                // Trimmed, so a message of only spaces counts as empty and is never sent; the
                // message is checked before the network, so an empty one gets its own toast even
                // offline.
                val message = binding.edtmessage.text.toString().trim()
                if (message.isEmpty()) {
                    showToast(this, "Please enter message.")
                } else if (!isNetworkAvailable(this)) {
                    showToast(this, "Please check your internet connection and try again.")
                } else {
                    pref.showProgress(this)
                    lifecycleScope.launch(myHandler) {
                        try {
                            // Request failures are caught here, which hides the progress and shows
                            // the connection message; myHandler only sees what escapes this block.
                            submitQuery(message)
                        } catch (e: Exception) {
                            pref.hideProgress()
                            showMessageInternet(this@EmailSupportActivity, e)
                        }
                    }
                }
            }
            binding.ivFabEmailSupport -> {
                // newInstance receives this activity, which implements BuyClick.
                val fragment = BuyProVersionFragment.newInstance(this)
                fragment.show(supportFragmentManager, fragment.tag)
            }
        }
    }

    private suspend fun submitQuery(message: String) {
        val response = RetrofitFactory.api.submitQueries(
            "Bearer ${pref.authToken}",
            EmailsupportDataModel(message)
        )
        pref.hideProgress()
        // A successful reply without a body hides the progress but keeps the message in the box.
        if (response.isSuccessful) {
            response.body()?.let {
                showToasts(this, it.message)
                binding.edtmessage.text?.clear()
            }
        } else {
            // Error replies go to the shared showResponseError helper.
            showResponseError(response)
        }
    }

    // The pro purchase button shows while the user is not subscribed.
    override fun onBuyClick() {
        binding.ivFabEmailSupport.visibility = if (pref.isSubscribed == 0) View.VISIBLE else View.GONE
    }

    override fun onResume() {
        super.onResume()
        // Refreshes the purchase button on each return, so a change to isSubscribed made while
        // away is shown.
        onBuyClick()
    }
}
