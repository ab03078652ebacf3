/*
 * Holds one user's entry for a quiz, with both times kept as plain strings.
 */
package com.galsavik.crack.data.model.turnmodel

data class TotalUser(
    val quiz_id:Int,
    val id:Int,
    val full_name:String,
    val username:String,
    val profile_pic:String,
    val createdTime:String,
    val expiredTime:String
    )
