// Stand-in for the game's server: categories, quizzes (solo, two-player, shared links), questions and answers.
package stubserver

import java.time.LocalDateTime

internal fun Router.game() {
    get("get-master-category") { ok(s.categories) }
    get("get-master-category-without-infection") { ok(s.categories.filter { it.name != s.settings.infection }) }

    post("create-single-player-quiz") {
        val category = playable()
        val quiz = s.newQuiz(false, me.user_id, 0)
        player(quiz).pick(category)
        ok(obj("quiz_id" to quiz.id))
    }
    post("create-double-player-quiz") {
        val category = playable()
        val opponent = s.user(int("opponent_user_id"))?.takeIf { it !== me && !it.blocked }
            ?: return@post fail(400, "Please choose an opponent.")
        val quiz = s.newQuiz(true, me.user_id, opponent.user_id)
        player(quiz).pick(category)
        befriend(me, opponent)
        s.notify(opponent.user_id, me.user_id, "CQ", quiz.id, "New challenge", "${me.username} has challenged you to a quiz battle!")
        ok(obj("quiz_id" to quiz.id))
    }
    post("create-opponent-quiz") {
        val quiz = quiz(double = true)
        val category = playable()
        val mine = player(quiz)
        when {
            quiz.user1 == me.user_id -> fail(400, "You have already chosen a category for this quiz.")
            mine.answers.isNotEmpty() -> fail(400, "You have already started this quiz.")
            else -> {
                mine.pick(category)
                val creator = player(quiz, quiz.user1)
                if (creator.category == 0) {
                    creator.pick(category)
                    s.notify(quiz.user1, me.user_id, "QL", quiz.id, "Quiz started", "${me.username} has joined your quiz. Your turn!")
                }
                ok(obj("quiz_id" to quiz.id))
            }
        }
    }
    get("create-quiz-link") { ok(obj("quiz_id" to s.newQuiz(true, me.user_id, 0).id)) }
    post("update-quiz-link") {
        val quiz = quiz(double = true)
        if (quiz.user1 != me.user_id) fail(404, "Quiz not found.")
        else {
            quiz.link = str("quiz_link")
            done("Quiz link saved.")
        }
    }
    post("update-quiz-user") {
        val quiz = s.quizzes[int("quiz_id")]?.takeIf { it.double } ?: return@post fail(404, "Quiz not found.")
        val creator = s.user(quiz.user1) ?: return@post fail(404, "Quiz not found.")
        when {
            creator === me -> fail(400, "You can't join your own quiz.")
            quiz.expired() || (quiz.user2 != 0 && quiz.user2 != me.user_id) -> fail(401, "This quiz link has expired.")
            else -> {
                if (quiz.user2 == 0) {
                    quiz.user2 = me.user_id
                    quiz.players[me.user_id] = Player(me.user_id)
                    reward(me, str("type").trim(), int("quantity"))
                    befriend(me, creator)
                }
                ok(obj("quiz_id" to quiz.id, "user_id" to creator.user_id, "full_name" to creator.fullname, "username" to creator.username, "profile_pic" to creator.profile_pic))
            }
        }
    }

    get("get-turns") {
        val turns = s.quizzes.values.filter { it.double && it.user2 == me.user_id && !it.expired() && player(it).category == 0 }
        ok(obj("totalUser" to turns.mapNotNull { q -> s.user(q.user1)?.let { turn(q.id, it, q.created, q.expires) } }))
    }
    get("search-friends-appointment") {
        val now = LocalDateTime.now()
        ok(obj("totalUser" to me.friends.mapNotNull { s.user(it) }.filter { !it.blocked }.map { turn(0, it, now, now.plusHours(s.settings.quiz_expiry_hours)) }))
    }
    get("user-ongoing-quiz") {
        val mine = s.quizzes.values.filter { me.user_id in it.players && !it.expired() && player(it).category != 0 }
        ok(obj(
            "doublePlayer" to mine.filter { it.double && !it.decided }.map { ongoing(it) },
            "singlePlayer" to mine.filter { !it.double && player(it).completed == 0 }.map { ongoing(it) },
        ))
    }
    get("get-random-opponent") {
        val others = s.users.filter { it !== me && !it.blocked }
        if (others.isEmpty()) fail(404, "No opponent found.")
        else ok(others[s.nextId() % others.size].card())
    }
    post("search-opponent") {
        val text = str("search", "keyword", "username", "name", "full_name", "search_text").trim()
        val found = s.users.filter { it !== me && !it.blocked && (it.username.contains(text, true) || it.fullname.contains(text, true)) }
        ok(obj("totalUser" to found.map { it.card() }))
    }

    for ((kind, double) in listOf("single" to false, "double" to true)) {
        post("get-random-question-for-$kind-player-level-wise") { levelQuestions(double, ongoing = false, levelWise = true) }
        post("get-$kind-player-ongoing-question-level-wise") { levelQuestions(double, ongoing = true, levelWise = true) }
        post("get-random-question-for-$kind-player") { levelQuestions(double, ongoing = false, levelWise = false) }
        post("get-$kind-player-ongoing-question") { levelQuestions(double, ongoing = true, levelWise = false) }
        post("update-$kind-player-quiz") { answer(double) }
        post("update-time-per-question-in-$kind-player") {
            val quiz = quiz(double)
            player(quiz).stops[int("question_id")] = str("start_time") to str("end_time")
            done("Time saved.", timeStops = player(quiz).timeStops)
        }
        post("user-take-time-stop-for-$kind-player-quiz") {
            val mine = player(quiz(double))
            if (me.time_stop <= 0) noContent()
            else {
                me.time_stop--
                mine.timeStops++
                done("Time stop used.", timeStops = mine.timeStops)
            }
        }
    }
    post("get-random-question") { levelQuestions(double = null, ongoing = false, levelWise = false) }
    for ((prefix, double) in listOf("" to true, "solo-" to false)) {
        val suffix = if (double) "" else "-for-solo"
        post("post-${prefix}quiz-time") {
            val mine = player(quiz(double))
            mine.timeLeft[int("question_id")] = str("time_remaining")
            done("Time saved.", timeStops = mine.timeStops)
        }
        post("get-${prefix}quiz-time") {
            val mine = player(quiz(double))
            ok(obj("time_remaining" to (mine.timeLeft[int("question_id")] ?: s.settings.question_millis.toString()), "total_quiz_time_stop" to mine.timeStops))
        }
        post("user-${prefix}quiz-complete-status") { complete(quiz(double)) }
        post("user-${prefix}quiz-score") { score(quiz(double, live = false)) }
        post("user-total-used-category$suffix") {
            val mine = player(quiz(double))
            val more = mine.used.size < s.settings.categories_per_quiz && s.playable().any { it.id !in mine.used }
            done(if (more) "Spin for another category." else "No categories left in this quiz.", isStatus = if (more) 1 else 0)
        }
        // Only a check: an expired quiz is refused (410) when the player's part of it is created, not here.
        post("check-category-respin$suffix") {
            val used = int("quiz_id") != 0 && int("category_id") in player(quiz(double, live = false)).used
            ok(obj("is_status" to if (used) 1 else 0))
        }
    }
    post("update-points-per-level") {
        val mine = player(quiz())
        if (int("is_level") !in 1..s.maxLevel(mine.category)) fail(400, "There is no level ${int("is_level")} in this category.")
        else done("Level ${int("is_level")} completed: ${mine.points} points in this quiz.", timeStops = mine.timeStops)
    }
    post("report-question") {
        val question = s.questions.firstOrNull { it.question_id == int("question_id") } ?: return@post fail(404, "Question not found.")
        s.submitted += obj("kind" to "report", "user_id" to me.user_id, "question_id" to question.question_id, "reason" to str("reason", "message", "report"))
        done("Thank you! The question has been reported.")
    }
}

/** The category named by category_id, if it can be played (it has questions). */
private fun Call.playable(): Int =
    s.playable().firstOrNull { it.id == int("category_id") }?.id ?: throw Refused(fail(400, "Please choose a valid category."))

private fun befriend(a: User, b: User) {
    if (b.user_id !in a.friends) a.friends += b.user_id
    if (a.user_id !in b.friends) b.friends += a.user_id
}

/** Credits what a shared quiz link gives (type P/L/F/T/R, quantity). */
internal fun reward(user: User, type: String, quantity: Int) {
    if (quantity <= 0) return
    when (type) {
        "P" -> user.pills += quantity
        "L" -> user.lives += quantity
        "F" -> user.fifty_fifty += quantity
        "T" -> user.time_stop += quantity
        "R" -> user.respin += quantity
    }
}

/** TotalUser. */
private fun turn(quizId: Int, user: User, created: LocalDateTime, expires: LocalDateTime) = obj(
    "quiz_id" to quizId, "id" to user.user_id, "full_name" to user.fullname, "username" to user.username,
    "profile_pic" to user.profile_pic, "createdTime" to created.stamp(), "expiredTime" to expires.stamp(),
)

/** DoublePlayerOnGoing (and UserOngoingQuizForNotiResponse, which has the same fields but the last two). */
internal fun Call.ongoing(quiz: Quiz): Map<String, Any?> {
    val mine = player(quiz)
    val other = s.user(quiz.other(me.user_id)).takeIf { quiz.double }
    val category = mine.category.takeIf { it != 0 } ?: quiz.players[quiz.other(me.user_id)]?.category ?: 0
    return obj(
        "quiz_id" to quiz.id, "current_category_id" to category, "category_name" to (s.category(category)?.name ?: ""),
        "current_level" to mine.level, "total_quiz_time_stop" to mine.timeStops, "opponent_user_id" to (other?.user_id ?: 0),
        "username" to (other ?: me).username, "profile_pic" to (other ?: me).profile_pic,
        "createdTime" to quiz.created.stamp(), "expiredTime" to quiz.expires.stamp(),
        "quiz_completed" to mine.completed, "double_solo" to if (quiz.double) 2 else 1,
    )
}

/**
 * A level of questions. A new (random) request plays the category and level it names; an ongoing one resumes where the
 * player is, moving on to the next level once every question of the current one is answered (and none wrong).
 */
private fun Call.levelQuestions(double: Boolean?, ongoing: Boolean, levelWise: Boolean): Reply {
    val mine = player(quiz(double))
    if (!ongoing) {
        mine.pick(playable())
        val max = s.maxLevel(mine.category)
        mine.level = if (levelWise) int("level_no") else maxOf(mine.level, 1)
        if (mine.level !in 1..max) return fail(400, "This category has levels 1 to $max.")
    } else if (mine.category == 0) return fail(400, "This quiz has not started yet.")
    var questions = served(mine)
    if (ongoing && mine.level in 1 until s.maxLevel(mine.category) && !mine.failed && questions.all { it.question_id in mine.answers }) {
        mine.level++
        questions = served(mine)
    }
    val level = obj("level_no" to mine.level, "questions" to StubServer.gson.toJson(questions.map { question(it, mine) }), "questList" to listOf<Any>())
    val next = questions.firstOrNull { it.question_id !in mine.answers }?.question_id
    val respin = if (mine.failed) 2 else 0
    return ok(
        if (levelWise) obj("levels" to listOf(level), "question_id" to next, "is_respin" to respin, "maxLevel" to s.maxLevel(mine.category))
        else obj("levels" to listOf(level), "questionId" to next, "levelNo" to mine.level, "is_respin" to respin)
    )
}

/** The questions the player gets for the current category and level: drawn in random order once, then the same. */
private fun Call.served(mine: Player): List<Question> =
    if (mine.level == 0) listOf()
    else mine.served.getOrPut("${mine.category}/${mine.level}") { s.questions.filter { it.category_id == mine.category && it.level_no == mine.level }.shuffled() }

/** The Question model as the app reads it. */
private fun question(q: Question, mine: Player): Map<String, Any?> {
    val stop = mine.stops[q.question_id]
    return obj(
        "question_id" to q.question_id, "correct_points" to q.correct_points, "option_1" to q.option_1, "option_2" to q.option_2,
        "option_3" to q.option_3, "option_4" to q.option_4, "question" to q.question, "half_answer" to q.half_answer,
        "question_time_stop" to if (stop != null) 1 else 0, "start_time" to stop?.first, "end_time" to stop?.second,
    )
}

/** Checks an answer (option 1..4; 0 when the time ran out) to a question the player was given, once. */
private fun Call.answer(double: Boolean): Reply {
    val mine = player(quiz(double))
    val question = mine.served.values.flatten().firstOrNull { it.question_id == int("question_id") }
        ?: return fail(400, "This question is not part of your quiz.")
    if (question.question_id in mine.answers) return fail(400, "This question has already been answered.")
    val correct = int("answer") == question.answer
    mine.answers[question.question_id] = Answer(question, int("answer"), correct)
    if (correct) {
        mine.points += question.correct_points
        me.points += question.correct_points
    } else mine.failed = true
    return ok(obj("is_correct" to if (correct) 1 else 0))
}

/** Marks the caller's part done; a two-player quiz is decided once both parts are, and each player is told. */
private fun Call.complete(quiz: Quiz): Reply {
    val mine = player(quiz)
    mine.completed = int("quiz_completed")
    me.high_score = maxOf(me.high_score, mine.points)
    val parts = quiz.players.values
    if (quiz.double && !quiz.decided && parts.size == 2 && parts.all { it.completed == 1 }) {
        quiz.decided = true
        val (a, b) = parts.toList()
        for ((p, other) in listOf(a to b, b to a)) {
            val user = s.user(p.userId) ?: continue
            val won = p.points > other.points
            if (won) user.wins++ else if (p.points < other.points) user.losses++
            val name = s.user(other.userId)?.username ?: ""
            s.notify(p.userId, other.userId, if (won) "W" else "L", quiz.id, if (won) "You won!" else "Game over",
                "${p.points} : ${other.points} against $name.")
        }
    }
    return done("Quiz status updated.", timeStops = mine.timeStops)
}

/** QuizScoreResponse: the caller's points, and the opponent's (-1 in opponent_is_completed while they still play). */
private fun Call.score(quiz: Quiz): Reply {
    val mine = player(quiz)
    val other = quiz.players[quiz.other(me.user_id)].takeIf { quiz.double }
    if (int("is_notification_trigger") == 1) s.notices.filter { it.user_id == me.user_id && it.quiz_id == quiz.id }.forEach { it.read = true }
    return ok(obj(
        "user1_score" to mine.points, "opponent_score" to (other?.points ?: 0), "user_score" to mine.points,
        "opponent_is_completed" to if (other?.completed == 1) 1 else -1,
    ))
}
