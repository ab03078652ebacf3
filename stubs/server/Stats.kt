// Stand-in for the game's server: the drug-IQ map, accuracy and match statistics, and the players' lists for the leaderboard.
package stubserver

internal fun Router.stats() {
    get("get-iq-map") { ok(obj("iqMapPercentage" to s.iq(me))) }
    get("get-all-users-level") {
        val levels = s.seed.iq_levels.sortedBy { it.from }
        val players = s.users.filter { !it.blocked }.groupBy { u -> levels.lastOrNull { s.iq(u) >= it.from }?.key }
        ok(levels.associate { level -> level.key to (players[level.key] ?: listOf()).map { obj("full_name" to it.fullname) } })
    }
    get("user-accuracy-statistics") {
        val right = s.answers(me).filter { it.correct }.map { it.question.question_id }.toSet()
        ok(obj(
            "categoryStatus" to s.playable().map { c ->
                val top = s.questions.filter { it.category_id == c.id && it.level_no == s.maxLevel(c.id) }
                obj("category_id" to c.id, "image_url" to c.image_url, "name" to c.name,
                    "status" to if (top.all { it.question_id in right }) 1 else 0, "user_id" to me.user_id)
            },
            "matchHistory" to obj("loss" to obj("losses" to me.losses), "win" to obj("wins" to me.wins)),
        ))
    }
    get("user-accuracy") {
        val answers = s.answers(me)
        ok(obj(
            "categoriesAccuracy" to s.playable().map { c ->
                val mine = answers.filter { it.question.category_id == c.id }
                obj("id" to c.id, "name" to c.name, "image_url" to c.image_url,
                    "accuracyPercentage" to if (mine.isEmpty()) 0f else 100f * mine.count { it.correct } / mine.size, "s3AccessedImg" to "")
            },
            "iqPercentage" to listOf(obj("iqMapPercentage" to s.iq(me))),
            "userScore" to obj("totalWin" to me.wins, "totalLose" to me.losses),
        ))
    }
    get("user-match-history") { ok(obj("loss" to obj("Losses" to me.losses), "message" to "Match history", "win" to obj("Wins" to me.wins))) }
    get("get-all-pharma-friends") { ok((listOf(me) + me.friends.mapNotNull { s.user(it) }).filter { !it.blocked }.map { it.pharmaUser() }) }
    get("get-all-pharma-users") { ok(s.users.filter { !it.blocked }.map { it.pharmaUser() }) }
}

/** Every answer [user] gave, in all quizzes. */
internal fun State.answers(user: User) = quizzes.values.mapNotNull { it.players[user.user_id] }.flatMap { it.answers.values }

/** Drug-IQ percentage: the seeded start plus the share of all questions answered right, as a whole number up to 100. */
internal fun State.iq(user: User): Float {
    val right = answers(user).filter { it.correct }.map { it.question.question_id }.toSet().size
    return minOf(100f, Math.round(user.iq + if (questions.isEmpty()) 0f else 100f * right / questions.size).toFloat())
}
