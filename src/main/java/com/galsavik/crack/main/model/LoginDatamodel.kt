/*
 * Data class of four mutable strings: email address, password, device type and device token. Any
 * of them can be reassigned after construction.
 */
package com.galsavik.crack.main.model

data class LoginDatamodel(
    var email_address: String,
    var password: String,
    var device_type: String,
    var device_token: String,
)
