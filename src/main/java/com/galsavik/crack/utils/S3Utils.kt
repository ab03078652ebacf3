package com.galsavik.crack.utils

import android.content.Context
import com.amazonaws.auth.BasicAWSCredentials
import com.amazonaws.services.s3.AmazonS3Client
import com.amazonaws.services.s3.S3ClientOptions
import java.util.Date

/**
 * Share URLs for the app's S3 objects (profile pictures, category images, videos): the key is
 * presigned with the AWS credentials and bucket that the splash screen stores in PrefHelper, in
 * ConstantUtils.region. Presigning is local work, so it needs no network. The setting crack.s3.url
 * (a system property) points the URLs at another S3 endpoint, path-style.
 */
object S3Utils {

    private const val EXPIRY_MILLIS = 24 * 60 * 60 * 1000L

    private var client: AmazonS3Client? = null
    private var clientKeys = ""

    @JvmStatic
    fun generateS3ShareUrl(context: Context, key: String): String {
        // No picture comes as "" or "null", which the callers test for; and some callers pass a URL
        // made here before (TwoPlayerBattleActivity keeps one in pref.opponentProfileImage).
        if (key.isEmpty() || key == "null" || key.startsWith("http")) return key
        val pref = PrefHelper(context.applicationContext)
        val expiry = Date(System.currentTimeMillis() + EXPIRY_MILLIS)
        return client(pref.access_key, pref.secret_key).generatePresignedUrl(pref.bucket_name, key, expiry).toString()
    }

    @Synchronized
    private fun client(accessKey: String, secretKey: String): AmazonS3Client {
        val endpoint = System.getProperty("crack.s3.url")
        val keys = "$accessKey:$secretKey:$endpoint"
        if (client == null || keys != clientKeys) {
            client = AmazonS3Client(BasicAWSCredentials(accessKey, secretKey), ConstantUtils.region).apply {
                endpoint?.let {
                    setEndpoint(it)
                    setS3ClientOptions(S3ClientOptions.builder().setPathStyleAccess(true).build())
                }
            }
            clientKeys = keys
        }
        return client!!
    }
}
