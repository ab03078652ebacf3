/*
 * Shows a remote rewards web page in a full-screen WebView, or a toast with the WebView hidden
 * when no network is found. When a load starts, a blocking progress dialog opens and is dismissed
 * on page finish or on error, and the back icon closes the screen.
 */
package com.galsavik.crack.main.view.rewardsActivity

import android.app.ProgressDialog
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.galsavik.crack.R
import com.galsavik.crack.utils.isNetworkAvailable
import com.galsavik.crack.utils.setFullScreen
import com.galsavik.crack.utils.showToast
import kotlinx.android.synthetic.main.activity_high_value_rewards.*

class HighValueRewardsActivity : AppCompatActivity() {
    // Assigned only in the online branch, which is also the only place the WebViewClient that
    // dismisses it is installed.
    private lateinit var progressBar: ProgressDialog

    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setFullScreen(this@HighValueRewardsActivity)
        setContentView(R.layout.activity_high_value_rewards)

        if (!isNetworkAvailable(this)) {
            showToast(this@HighValueRewardsActivity,
                "Please check your internet connection and try again.")
            // INVISIBLE keeps the WebView's layout space while hiding it.
            webHighValueRewards.visibility = View.INVISIBLE
        } else {
            webHighValueRewards.visibility = View.VISIBLE
            webHighValueRewards.getSettings().setSupportZoom(true)
            webHighValueRewards.getSettings().setJavaScriptEnabled(true)
            // The dialog is shown before loadUrl so it covers the whole first load.
            progressBar = ProgressDialog.show(this@HighValueRewardsActivity,
                "Please Wait!",
                "Loading...")
            webHighValueRewards.setWebViewClient(object : WebViewClient() {
                override fun onReceivedError(
                    view: WebView?,
                    errorCode: Int,
                    description: String,
                    failingUrl: String?,
                ) {
                    // Dismissing here stops the dialog from staying open on a failed load, and the
                    // error description is then shown as a toast.
                    progressBar.dismiss()
                    Toast.makeText(this@HighValueRewardsActivity,
                        " $description",
                        Toast.LENGTH_SHORT).show()

                }

                // Returning true after loading the URL here keeps every followed link inside this
                // WebView instead of handing it to another app.
                override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                    view.loadUrl(url)
                    return true
                }

                override fun onPageFinished(view: WebView, url: String) {
                    progressBar.dismiss()
                }
            })
            webHighValueRewards.loadUrl("https://www.tapjoy.com/monetize/")
        }

        // Calls the superclass back handling directly, which finishes the activity under default
        // behaviour.
        imgBackHighValueRewards.setOnClickListener { super.onBackPressed() }
    }
}
