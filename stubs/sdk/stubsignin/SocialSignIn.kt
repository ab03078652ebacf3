/*
 * STAND-IN for the social sign-in services (Facebook and Google log in). Their hosts can't be
 * had here, so this plays their sign-in page: a dialog asks for the account's e-mail and name and
 * hands the app an account whose id is the same each time for the same service and e-mail.
 */
package stubsignin

import android.app.Activity
import android.app.AlertDialog
import android.text.InputType
import android.widget.EditText
import android.widget.LinearLayout
import java.util.Locale
import java.util.UUID

/** The signed-in account as a sign-in service reports it. */
data class SocialAccount(val id: String, val email: String, val name: String)

object SocialSignIn {

    /**
     * Shows the sign-in page of [service]; "Sign in" with an e-mail passes the account to
     * [onAccount], "Cancel" or a blank e-mail passes nothing.
     */
    fun signIn(activity: Activity, service: String, onAccount: (SocialAccount) -> Unit) {
        val email = EditText(activity).apply {
            id = android.R.id.text1
            hint = "E-mail"
            inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
        }
        val name = EditText(activity).apply {
            id = android.R.id.text2
            hint = "Name"
        }
        val page = LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            addView(email)
            addView(name)
        }
        AlertDialog.Builder(activity)
            .setTitle("Sign in with $service")
            .setView(page)
            .setPositiveButton("Sign in") { _, _ ->
                val address = email.text.toString().trim().lowercase(Locale.ROOT)
                if (address.isNotEmpty()) {
                    val id = UUID.nameUUIDFromBytes("$service:$address".toByteArray()).toString()
                    onAccount(SocialAccount(id, address, name.text.toString().trim()))
                }
            }
            .setNegativeButton("Cancel", null)
            .show()
    }
}
