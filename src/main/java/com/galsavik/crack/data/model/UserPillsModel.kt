/*
 * Groups one user's item counts, scores, flags and storage credentials; the flag-like fields are
 * Int rather than Boolean.
 */
package com.galsavik.crack.data.model

/**
 * Generated equals and hashCode compare reminder by array identity, not by its contents.
 */
data class UserPillsModel(
    val totalLives: Int,
    val totalPills: Int,
    val total5050: Int,
    val totalTimeStop: Int,
    val totalRespin: Int,
    val highScore: Int,
    val totalOngoingQuiz: Int,
    val totalYourTurnQuiz: Int,
    val totalPoints: Int,
    val pro_version: Int,
    val bucket_name: String,
    val secret_key: String,
    val access_key: String,
    val is_claimed: Int,
    val is_notification_for_friend: Int,
    val reminder: Array<Int>
)
