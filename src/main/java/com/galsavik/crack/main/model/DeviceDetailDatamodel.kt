/*
 * Immutable data class holding five device and app details, including the time offset, all stored
 * as plain strings.
 */
package com.galsavik.crack.main.model

data class DeviceDetailDatamodel(
    val app_version: String,
    val os_version: String,
    val make_model: String,
    val time_zone: String,
    val time_offset: String,

    )
