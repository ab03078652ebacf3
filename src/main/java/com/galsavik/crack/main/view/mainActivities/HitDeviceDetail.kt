/*
 * Sends the app version, OS version, device name, time zone and offset to the server with the
 * stored auth token. On success it tracks dashboard_event, triggers the Firebase in-app message
 * for that event and registers the activity as a click listener. On failure it shows the server's
 * message through showDialogBlock for 401 or 403 and as a toast otherwise; exceptions are
 * reported, not thrown.
 */
package com.galsavik.crack.main.view.mainActivities

import android.util.Log
import com.google.firebase.inappmessaging.FirebaseInAppMessaging
import com.galsavik.crack.main.model.DeviceDetailDatamodel
import com.galsavik.crack.utils.RetrofitFactory
import com.galsavik.crack.utils.showDialogBlock
import com.galsavik.crack.utils.showMessageInternet
import com.galsavik.crack.utils.showToasts
import com.galsavik.crack.utils.trackEvent
import java.net.SocketTimeoutException
import org.json.JSONObject

internal suspend fun DashboardActivity.hitDeviceDetail(
    appVersion: String,
    osVersion: String,
    deviceName: String,
    timeZone: String,
    timeOffset: String
) {
    try {
        val datamodel = DeviceDetailDatamodel(
            appVersion,
            osVersion,
            deviceName,
            timeZone,
            timeOffset
        )
        val response = RetrofitFactory.api.submitDeviceDetail("Bearer ${pref.authToken}", datamodel)
        Log.i("authToken", "sent as a Bearer credential")
        if (response.isSuccessful) {
            // Track dashboard event
            trackEvent("dashboard_event")

            //  Trigger In-App Message
            FirebaseInAppMessaging.getInstance().triggerEvent("dashboard_event")

            //  Handle In-App Message clicks
            FirebaseInAppMessaging.getInstance().addClickListener(this)

            Log.i("200UpdateDeviceDetail", "200UpdateDeviceDetail")        } else {
            // error case
            val jObjError = JSONObject(response.errorBody()?.string() ?: "")
            // Both branches read a message field from the JSON error body; a parse failure or a
            // missing field throws JSONException, which the generic catch below handles.
            if (response.code() == 401 || response.code() == 403) {

                showDialogBlock(this, jObjError.getString("message"))
            } else {
                showToasts(this, jObjError.getString("message"))
            }
        }
    } catch (e: SocketTimeoutException) {
        // A timeout gets a fixed connection hint as a toast; this catch must come before the
        // Exception catch, which would otherwise take it.
        showToasts(this, "Please check your internet connection and try again.")
    } catch (e: Exception) {
        showMessageInternet(this, e)
    }
}
