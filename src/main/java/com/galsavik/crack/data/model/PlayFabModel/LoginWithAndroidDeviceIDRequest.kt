/*
 * Login request pairing a title id with a custom id typed as Int.
 */
package com.galsavik.crack.data.model.PlayFabModel

data class LoginWithAndroidDeviceIDRequest(
    val TitleId:String,
    val CustomId:Int
)
