package com.galsavik.crack.utils

import android.content.Context
import org.json.JSONObject
import retrofit2.Response

/**
 * Shows a failed response's "message": 401 and 403 in the blocking dialog, any other code as a
 * toast. An error body that is not JSON throws to the caller, whose catch reports it.
 */
fun Context.showResponseError(response: Response<*>) {
    val errorObject = JSONObject(response.errorBody()?.string())
    when (response.code()) {
        401, 403 -> showDialogBlock(this, errorObject.getString("message"))
        else -> showToasts(this, errorObject.getString("message"))
    }
}
