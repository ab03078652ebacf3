/*
 * Carries a device type and a device token, both non-null strings.
 */
package com.galsavik.crack.data.model

data class ClearDeviceTokenRequest(
    val device_type: String,
    val device_token: String
)
