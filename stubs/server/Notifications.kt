// Stand-in for the game's server: the notification inbox and the notification settings.
package stubserver

import java.time.format.DateTimeFormatter

internal fun Router.notifications() {
    get("get-all-notifications") {
        val format = DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm")
        ok(s.notices.filter { it.user_id == me.user_id }.sortedByDescending { it.created }.map {
            val from = s.user(it.from_user_id)
            obj("notifications_id" to it.notifications_id, "title" to it.title, "body" to it.body, "type" to it.type,
                "created_datetime" to it.created.format(format), "from_user_id" to it.from_user_id, "profile_pic" to (from?.profile_pic ?: ""),
                "full_name" to (from?.fullname ?: ""), "username" to (from?.username ?: ""), "quiz_id" to it.quiz_id.toString())
        })
    }
    post("update-notification") {
        val notice = s.notices.firstOrNull { it.user_id == me.user_id && it.notifications_id == int("notifications_id") }
        if (notice == null) fail(404, "Notification not found.")
        else {
            notice.read = true
            done("Notification read.")
        }
    }
    post("update-quiz-notification") {
        s.notices.filter { it.user_id == me.user_id && it.quiz_id == int("quiz_id") }.forEach { it.read = true }
        done("Notifications of the quiz read.")
    }
    post("user-ongoing-quiz-for-notification") { ok(ongoing(quiz()) - "quiz_completed" - "double_solo") }

    get("get-user-settings") {
        ok(obj("is_notification" to me.is_notification, "is_notification_for_friend" to me.is_notification_for_friend,
            "data" to me.reminders.map { obj("notification_type" to it.key, "daily_data" to it.value) }))
    }
    post("update-user-setting") {
        me.is_notification = int("is_notification")
        me.is_notification_for_friend = int("is_notification_for_friend")
        me.reminders.clear()
        for ((type, times) in listOf(str("notification_type") to "daily_data", str("daily_bonus_notification_type") to "daily_bonus")) {
            if ((type.toIntOrNull() ?: 0) > 0) me.reminders[type] = body.get(times)?.toString() ?: "[]"
        }
        done("Notification settings saved.")
    }
}
