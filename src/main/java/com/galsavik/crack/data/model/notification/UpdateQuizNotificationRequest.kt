/*
 * Carries only a quiz id, an Int with no default value.
 */
package com.galsavik.crack.data.model.notification

data class UpdateQuizNotificationRequest(
    val quiz_id: Int
)
