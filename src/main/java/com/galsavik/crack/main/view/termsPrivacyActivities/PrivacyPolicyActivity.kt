/*
 * Shows the privacy policy page from ConstantUtils.PRIVACY_POLICY in a WebView under a toolbar
 * whose back arrow finishes the screen.
 */
package com.galsavik.crack.main.view.termsPrivacyActivities

import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.galsavik.crack.R
import com.galsavik.crack.utils.ConstantUtils
import com.galsavik.crack.utils.setFullScreen
import com.galsavik.crack.utils.viewUtils.HardBoldTextView

class PrivacyPolicyActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setFullScreen(this)
        setContentView(R.layout.activity_privacy_policy)
        // The title and back arrow are looked up inside the included toolbar view, not from the
        // activity root.
        findViewById<View>(R.id.toolbar).findViewById<HardBoldTextView>(R.id.txtToolbar).text = "Privacy Policy"
        findViewById<View>(R.id.toolbar).findViewById<ImageView>(R.id.imgBackToolbar).setOnClickListener {
            finish()
        }
        findViewById<WebView>(R.id.webViewPrivacy).loadUrl(ConstantUtils.PRIVACY_POLICY)
    }
}
