/*
 * Carries only a quiz id, held as one read-only field.
 */
package com.galsavik.crack.data.model.notification

data class UserOngoingQuizForNotificationRequest(
    val quiz_id: Int
)
