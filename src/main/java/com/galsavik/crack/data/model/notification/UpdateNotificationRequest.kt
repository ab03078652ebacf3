/*
 * Carries only a notification id, held as a non-null Int.
 */
package com.galsavik.crack.data.model.notification

data class UpdateNotificationRequest(
    val notifications_id: Int,
)
