// Stand-in for the game's server: the daily bonus week, share counts, invited friends and questions sent by players.
package stubserver

import java.time.LocalDate

internal fun Router.rewards() {
    get("get-master-bonus") {
        ok(obj("getbonus" to s.seed.bonuses.map { obj("day" to it.day, "id" to it.id, "life_name" to it.label, "life_no" to it.value, "value" to it.value) },
            "message" to "Daily bonus"))
    }
    get("create-user-daily-bonus") {
        val had = s.weeks[me.user_id]
        done(if (week() === had) "Your daily bonus week is running." else "Your daily bonus week has started.")
    }
    get("reset-daily-bonus") {
        s.weeks[me.user_id] = BonusWeek(LocalDate.now())
        done("Your daily bonus week has started again.")
    }
    get("get-daily-bonus") {
        val week = week()
        val next = nextDay(week)
        ok(obj(
            "dailyBonus" to s.seed.bonuses.sortedBy { it.day }.map {
                obj("created_date" to (week.claimed[it.day] ?: week.start.plusDays(it.day - 1L)).toString(), "earning" to it.label,
                    "type" to it.type, "day" to it.day, "claimed" to if (it.day in week.claimed) 1 else 0,
                    "is_active" to if (it.day == next && !claimedToday()) 1 else 0)
            },
            "total5050" to me.fifty_fifty, "totalTimeStop" to me.time_stop, "totalRespin" to me.respin,
        ))
    }
    post("claimed-daily-bonus") {
        val week = week()
        val bonus = s.seed.bonuses.firstOrNull { it.day == int("day") }
        when {
            bonus == null -> fail(400, "There is no bonus for day ${int("day")}.")
            bonus.day in week.claimed -> fail(400, "You have already claimed this bonus.")
            bonus.day != nextDay(week) -> fail(400, "Please claim day ${nextDay(week)} first.")
            claimedToday() -> fail(400, "You have already claimed today's bonus. Come back tomorrow.")
            else -> {
                reward(me, bonus.type, bonus.value)
                week.claimed[bonus.day] = LocalDate.now()
                done("You have claimed ${bonus.label}.")
            }
        }
    }

    post("get-share-counts") { shares("Today's shares") }
    post("post-share-counts") {
        val type = str("type")
        val limit = when (type) {
            "T" -> s.settings.text_shares_per_day
            "S" -> s.settings.social_shares_per_day
            else -> return@post fail(400, "Unknown share type.")
        }
        val key = "${me.user_id}/${str("date")}/$type"
        if ((s.shares[key] ?: 0) >= limit) fail(400, "You have exceeded the max limit of today's sharing.")
        else {
            s.shares[key] = (s.shares[key] ?: 0) + 1
            shares("Share recorded.")
        }
    }
    get("get-my-invited-users") {
        ok(s.users.filter { it.invited_by == me.user_id }.map { obj("id" to it.user_id, "username" to it.username, "profile_pic" to it.profile_pic) })
    }
    post("save-user-question") {
        val blank = body.entrySet().any { it.value.isJsonPrimitive && it.value.asString.isBlank() }
        if (str("question").isBlank() || blank) fail(400, "Please fill in every field.")
        else {
            s.submitted += obj("kind" to "question", "user_id" to me.user_id, "question" to body.toString())
            done("Thank you! Your question has been sent for review.")
        }
    }
}

/** The caller's bonus week: a new one when there is none yet or every day of the last is claimed. */
private fun Call.week(): BonusWeek {
    val week = s.weeks[me.user_id]
    if (week != null && (week.claimed.size < s.seed.bonuses.size || LocalDate.now() in week.claimed.values)) return week
    return BonusWeek(LocalDate.now()).also { s.weeks[me.user_id] = it }
}

private fun Call.nextDay(week: BonusWeek) = s.seed.bonuses.map { it.day }.filter { it !in week.claimed }.minOrNull() ?: 0

internal fun Call.claimedToday() = s.weeks[me.user_id]?.claimed?.containsValue(LocalDate.now()) == true

private fun Call.shares(text: String): Reply {
    val key = "${me.user_id}/${str("date")}/"
    return ok(obj("textShareCounts" to (s.shares[key + "T"] ?: 0), "message" to text, "socialShareCounts" to (s.shares[key + "S"] ?: 0)))
}
