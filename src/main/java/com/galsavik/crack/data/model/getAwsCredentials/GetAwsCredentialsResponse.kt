/*
 * Immutable holder for a bucket name plus secret and access key strings.
 */
package com.galsavik.crack.data.model.getAwsCredentials

data class GetAwsCredentialsResponse(
    val bucket_name: String,
    val secret_key: String,
    val access_key: String
)
