/*
 * Pairs a date string with a type string, both kept as plain unparsed text.
 */
package com.galsavik.crack.data.model.share

data class ShareCountRequest(val date: String, val type: String)
