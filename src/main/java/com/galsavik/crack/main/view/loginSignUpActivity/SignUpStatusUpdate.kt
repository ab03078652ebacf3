/*
 * Builds an OnlineStatusDataModel from the status code and sends it through the Retrofit API with
 * the saved auth token as a Bearer header, returning nothing to the caller about the outcome.
 */
package com.galsavik.crack.main.view.loginSignUpActivity

import com.galsavik.crack.main.model.OnlineStatusDataModel
import com.galsavik.crack.utils.RetrofitFactory

suspend fun SignUpActivity.updateOnlineStatus(statusCode: Int) {
    try {
        val model = OnlineStatusDataModel(statusCode)
        val apiService = RetrofitFactory.getApi()
        val bearerToken = "Bearer ${pref.authToken}"
        val response = apiService.updateOnlineStatus(bearerToken, model)
        response.isSuccessful

    } catch (e: Exception) {
        // Failures of the status update are ignored
    }
}
