package com.galsavik.crack.utils

import com.google.gson.GsonBuilder
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

/**
 * Builds the Retrofit services. `api` is MyApi on the app's server, `playFabApi` MyApi on the PlayFab
 * Client API (GetLeaderboard, LoginWithCustomID). The base URLs come from the system properties
 * crack.api.url and crack.playfab.url when they are set (the start and the tests point them at the
 * stand-in server), else from ConstantUtils. One service is kept per base URL.
 */
object RetrofitFactory {

    private val services = HashMap<String, MyApi>()

    private val client = OkHttpClient.Builder()
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .build()

    // Lenient reader: a stray non-standard token in an answer does not fail the whole call.
    private val gson = GsonBuilder().setLenient().create()

    // Callers use both RetrofitFactory.api and RetrofitFactory.getApi(): the property's getter
    // gets another JVM name so that the two don't clash.
    val api: MyApi
        @JvmName("api") get() = service(System.getProperty("crack.api.url") ?: ConstantUtils.BASE_URL)

    val playFabApi: MyApi
        get() = service(System.getProperty("crack.playfab.url") ?: ConstantUtils.BASE_URL_PLAY_FAB_API)

    fun getApi(): MyApi = api

    @Synchronized
    private fun service(baseUrl: String): MyApi = services.getOrPut(baseUrl) {
        Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .build()
            .create(MyApi::class.java)
    }
}
