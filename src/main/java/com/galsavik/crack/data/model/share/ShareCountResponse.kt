/*
 * Holds integer text and social share counts together with a message string.
 */
package com.galsavik.crack.data.model.share

data class ShareCountResponse(val textShareCounts: Int, val message: String, val socialShareCounts: Int)
