// Stand-in for the game's server: the drug store, purchases and subscriptions, and spending or earning lives, pills,
// fifty-fifties, time stops and respins.
package stubserver

internal fun Router.store() {
    get("get-master-drug") {
        ok(obj(
            "getdrug" to s.seed.store, "message" to "Drug store", "is_subscribed" to me.pro_version,
            "dailyPack" to me.daily_pack, "dailyBundle" to me.daily_bundle, "proDailyBundle" to me.pro_daily_bundle,
        ))
    }
    post("user-subscription") {
        val item = s.seed.store.firstOrNull { it["id"].asInt == int("drug_store_id") } ?: return@post fail(400, "Unknown store item.")
        val type = item["type"].asString
        val pills = item["pills"].asInt
        val earning = int("earning")
        if (str("type") != type) return@post fail(400, "This purchase does not match the store item.")
        val text = when (type) {
            "PS" -> {
                if (me.pills < pills) return@post noContent()
                me.pills -= pills
                me.pro_version = 1
                "Pro Starter pack activated."
            }
            "PV" -> "Pro version activated.".also { me.pro_version = 1 }
            "PP", "PB", "PM" -> {
                if (earning <= 0 || earning % pills != 0) return@post fail(400, "Invalid number of pills.")
                me.pills += earning
                "$earning pills added to your account."
            }
            "DP" -> "Daily pack activated.".also { me.daily_pack = 1 }
            "DB" -> "Daily bundle activated.".also { me.daily_bundle = 1 }
            "PD" -> "Pro daily bundle activated.".also { me.pro_daily_bundle = 1; me.pro_version = 1 }
            else -> return@post fail(400, "This item is not sold for money.")
        }
        s.purchases += obj("user_id" to me.user_id, "drug_store_id" to int("drug_store_id"), "type" to str("type"), "earning" to earning,
            "subscription_details" to str("subscription_details"), "os_taken_on" to str("os_taken_on"))
        done(text)
    }
    get("cancel-subscription") {
        me.pro_version = 0
        me.pro_daily_bundle = 0
        done("Your subscription has been cancelled.")
    }
    get("user-is-subscribed") { ok(obj("is_subscribed" to me.pro_version)) }
    get("get-user-total-pills") {
        val live = s.quizzes.values.filter { me.user_id in it.players && !it.expired() }
        ok(obj(
            "totalLives" to me.lives, "totalPills" to me.pills, "total5050" to me.fifty_fifty, "totalTimeStop" to me.time_stop,
            "totalRespin" to me.respin, "highScore" to me.high_score,
            "totalOngoingQuiz" to live.count { player(it).category != 0 && player(it).completed == 0 },
            "totalYourTurnQuiz" to live.count { it.double && it.user2 == me.user_id && player(it).category == 0 },
            "totalPoints" to me.points, "pro_version" to me.pro_version, "bucket_name" to (s.seed.aws["bucket_name"] ?: ""),
            "secret_key" to (s.seed.aws["secret_key"] ?: ""), "access_key" to (s.seed.aws["access_key"] ?: ""),
            "is_claimed" to if (claimedToday()) 1 else 0, "is_notification_for_friend" to me.is_notification_for_friend,
            "reminder" to me.reminders.keys.mapNotNull { it.toIntOrNull() },
        ))
    }

    post("user-take-lives") { take("You have used a life.", me.lives) { me.lives-- } }
    get("user-take-fifty-fifty") { take("You have used a fifty-fifty.", me.fifty_fifty) { me.fifty_fifty-- } }
    get("user-take-respin") { take("You have used a respin.", me.respin) { me.respin-- } }
    get("user-take-pills") {
        val cost = s.settings.second_chance_pills
        take("You have used $cost pills for a second chance.", if (me.pills >= cost) 1 else 0) {
            me.pills -= cost
            s.quizzes.values.filter { me.user_id in it.players && !it.expired() }.forEach { player(it).failed = false }
        }
    }

    post("user-earn-lives") { buy("L", "a life") { me.lives++ } }
    post("user-earn-fifty-fifty") { buy("F", "a fifty-fifty") { me.fifty_fifty++ } }
    post("user-earn-time-stop") { buy("T", "a time stop") { me.time_stop++ } }
    post("user-earn-respin") { buy("R", "a respin") { me.respin++ } }
    post("user-earn-pills") { earn(int("earning")) }
    get("earn-by-watching-videos") { earn(s.settings.video_pills) }
    post("save-offer-wall-currency") {
        if (int("quantity") <= 0) fail(400, "Nothing to add.") else earn(int("quantity"))
    }
    post("update-user-quiz-earn-points") {
        val points = str("points").toIntOrNull() ?: return@post fail(400, "Points must be a number.")
        me.points += points
        message("$points points added.")
    }
    get("get-videos") { ok(s.seed.videos) }
}

/** Spends one of something the caller has [left]: 204 when none is left. */
private fun Call.take(text: String, left: Int, spend: () -> Unit): Reply {
    if (left <= 0) return noContent()
    spend()
    return done(text)
}

/** Buys one item of the store's [type] for its price in pills: 204 when the caller has fewer. */
private fun Call.buy(type: String, what: String, add: () -> Unit): Reply {
    val cost = s.seed.store.first { it["type"].asString == type }["pills"].asInt
    if (me.pills < cost) return noContent()
    me.pills -= cost
    add()
    return done("You have bought $what for $cost pills.")
}

/** Adds pills: 204 when there is nothing to earn. */
private fun Call.earn(pills: Int): Reply {
    if (pills <= 0) return noContent()
    me.pills += pills
    return done("You have earned $pills pills.")
}
