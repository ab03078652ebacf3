// Stand-in for the game's server: its in-memory state, loaded from the seed file, and the shapes it answers with.
package stubserver

import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import java.io.File
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.UUID

internal class Settings(
    val quiz_expiry_hours: Long = 72, val categories_per_quiz: Int = 3, val question_millis: Long = 30000,
    val second_chance_pills: Int = 100, val video_pills: Int = 100, val text_shares_per_day: Int = 5,
    val social_shares_per_day: Int = 1, val infection: String = "Infection", val statistic: String = "QuizPoints",
    val new_user: User = User(),
)

internal class User(
    var user_id: Int = 0, var email_address: String = "", var password: String = "", var auth_token: String = "",
    var fullname: String = "", var username: String = "", var dob: String = "", var country: String = "",
    var state: String = "", var college: String = "", var clasification_id: Int = 0, var speciality_id: String = "",
    var profile_pic: String = "", var referral_code: String = "", var playfab_id: String = "", var invited_by: Int = 0,
    var credential_id: String = "", var social_type: String = "", var blocked: Boolean = false, var iq: Float = 0f,
    var pills: Int = 0, var lives: Int = 0, var fifty_fifty: Int = 0, var time_stop: Int = 0, var respin: Int = 0,
    var points: Int = 0, var high_score: Int = 0, var wins: Int = 0, var losses: Int = 0,
    var pro_version: Int = 0, var daily_pack: Int = 0, var daily_bundle: Int = 0, var pro_daily_bundle: Int = 0,
    var friends: MutableList<Int> = mutableListOf(),
    var device: MutableMap<String, String> = mutableMapOf(), var is_online: Int = 0, var session_ticket: String = "",
    var is_notification: Int = 1, var is_notification_for_friend: Int = 0,
    var reminders: MutableMap<String, String> = linkedMapOf(),
) {
    /** LoginModel / SignUpModel's user_Details. */
    fun details() = obj(
        "user_id" to user_id, "auth_token" to auth_token, "clasification_id" to clasification_id, "college" to college,
        "country" to country, "dob" to dob, "email_address" to email_address, "fullname" to fullname,
        "profile_pic" to profile_pic, "speciality_id" to speciality_id, "state" to state, "username" to username,
        "referral_code" to referral_code, "playfab_id" to playfab_id,
    )

    /** GetAllPharmaFriendsUserResponse, with the PlayFab fields empty (the app fills them from the leaderboard). */
    fun pharmaUser() = obj(
        "user_id" to user_id, "full_name" to fullname, "username" to username, "total_points" to points,
        "profile_pic" to profile_pic, "pro_version" to pro_version, "playfab_id" to playfab_id,
        "StatValue" to 0, "Position" to 0, "createdImgUrl" to "",
    )

    /** UserData / GetRandomOpponentResponse. */
    fun card() = obj("full_name" to fullname, "id" to user_id, "username" to username, "profile_pic" to profile_pic)
}

internal class Category(val id: Int = 0, val status: Int = 1, val name: String = "", val image_url: String = "", val large_image_url: String = "")

/** A seed question: the Question model's fields plus its category, level and right option (1..4). */
internal class Question(
    val question_id: Int = 0, val category_id: Int = 0, val level_no: Int = 0, val correct_points: Int = 0,
    val question: String = "", val option_1: String = "", val option_2: String = "", val option_3: String = "",
    val option_4: String = "", val answer: Int = 0, val half_answer: String = "",
)

internal class Bonus(val id: Int = 0, val day: Int = 0, val type: String = "", val value: Int = 0) {
    /** What the day gives, e.g. "100 Pills" or "1 Respin". */
    val label get() = "$value " + (BONUS_NAMES[type]?.let { if (value == 1) it.first else it.second } ?: type)
}

internal val BONUS_NAMES = mapOf("P" to ("Pill" to "Pills"), "R" to ("Respin" to "Respins"), "F" to ("Fifty-Fifty" to "Fifty-Fifties"),
    "L" to ("Life" to "Lives"), "T" to ("Time Stop" to "Time Stops"))

internal class IqLevel(val key: String = "", val name: String = "", val from: Float = 0f, val to: Float = 0f)

internal class Notice(
    val notifications_id: Int = 0, val user_id: Int = 0, val from_user_id: Int = 0, val type: String = "",
    val title: String = "", val body: String = "", val quiz_id: Int = 0, val minutes_ago: Long = 0,
) {
    @Transient var created: LocalDateTime = LocalDateTime.now()
    @Transient var read = false
}

/**
 * A seeded two-player challenge: user1 picked the category, user2's turn has not begun. A solo quiz ([double] false)
 * has user1 alone; user1's part stands at [level]. With [points] (user1's, user2's), both parts are done and it is decided.
 */
internal class SeedQuiz(
    val quiz_id: Int = 0, val user1: Int = 0, val user2: Int = 0, val category_id: Int = 0, val hours_ago: Long = 0,
    val double: Boolean = true, val level: Int = 0, val points: List<Int> = listOf(),
)

internal class Seed(
    val settings: Settings = Settings(), val aws: Map<String, String> = mapOf(), val users: List<User> = listOf(),
    val categories: List<Category> = listOf(), val questions: List<Question> = listOf(), val store: List<JsonObject> = listOf(),
    val bonuses: List<Bonus> = listOf(), val notifications: List<Notice> = listOf(), val quizzes: List<SeedQuiz> = listOf(),
    val videos: List<JsonObject> = listOf(), val states: Map<String, List<JsonObject>> = mapOf(),
    val classifications: List<JsonObject> = listOf(), val specialities: List<JsonObject> = listOf(),
    val iq_levels: List<IqLevel> = listOf(),
    // Branch links (Branch.kt): the URL and the data it was made with
    val links: List<JsonObject> = listOf(),
)

internal class Answer(val question: Question, val answer: Int, val correct: Boolean)

/** One player's part of a quiz. */
internal class Player(val userId: Int) {
    var category = 0
    var level = 0
    val used = mutableListOf<Int>()
    val served = HashMap<String, List<Question>>()
    val answers = LinkedHashMap<Int, Answer>()
    var points = 0
    var completed = 0
    var failed = false
    var timeStops = 0
    val timeLeft = HashMap<Int, String>()
    val stops = HashMap<Int, Pair<String, String>>()

    fun pick(category: Int) {
        if (category != this.category) {
            this.category = category
            level = 0
            failed = false
            if (category !in used) used += category
        }
    }
}

internal class Quiz(val id: Int, val double: Boolean, val user1: Int, var user2: Int, val created: LocalDateTime, private val hours: Long) {
    val players = LinkedHashMap<Int, Player>()
    var link = ""
    var decided = false
    val expires: LocalDateTime get() = created.plusHours(hours)
    fun expired() = LocalDateTime.now().isAfter(expires)
    fun other(userId: Int) = if (userId == user1) user2 else user1
}

internal class BonusWeek(val start: LocalDate) {
    val claimed = HashMap<Int, LocalDate>()
}

internal class State(val seed: Seed) {
    val settings = seed.settings
    val users = seed.users.toMutableList()
    val categories = seed.categories
    val questions = seed.questions
    val quizzes = LinkedHashMap<Int, Quiz>()
    val notices = seed.notifications.toMutableList()
    val mailbox = HashMap<String, String>()
    val otps = HashMap<String, String>()
    val verified = HashSet<String>()
    val resetCodes = HashMap<String, String>()
    val resetAllowed = HashSet<String>()
    val weeks = HashMap<Int, BonusWeek>()
    val shares = HashMap<String, Int>()
    val files = HashMap<String, ByteArray>()
    val submitted = mutableListOf<Map<String, Any?>>()
    val purchases = mutableListOf<Map<String, Any?>>()
    val links = seed.links.associateTo(HashMap()) { it["url"].asString to it.getAsJsonObject("data") }
    val sessions = HashSet<String>()
    private var ids = (users.map { it.user_id } + notices.map { it.notifications_id } + seed.quizzes.map { it.quiz_id } + 1000).maxOrNull()!!

    init {
        notices.forEach { it.created = LocalDateTime.now().minusMinutes(it.minutes_ago) }
        seed.quizzes.forEach { q ->
            val quiz = newQuiz(q.double, q.user1, q.user2, LocalDateTime.now().minusHours(q.hours_ago), q.quiz_id)
            quiz.players[q.user1]!!.apply { pick(q.category_id); level = q.level }
            quiz.players.values.zip(q.points).forEach { (part, points) -> part.pick(q.category_id); part.points = points; part.completed = 1 }
            quiz.decided = q.points.isNotEmpty()
        }
    }

    fun nextId() = ++ids

    fun user(id: Int) = users.firstOrNull { it.user_id == id }
    fun userByEmail(email: String) = users.firstOrNull { it.email_address.equals(email.trim(), ignoreCase = true) }
    fun category(id: Int) = categories.firstOrNull { it.id == id }
    fun playable() = categories.filter { c -> c.name != settings.infection && questions.any { it.category_id == c.id } }
    fun maxLevel(category: Int) = questions.filter { it.category_id == category }.maxOfOrNull { it.level_no } ?: 0

    fun newQuiz(double: Boolean, user1: Int, user2: Int, created: LocalDateTime = LocalDateTime.now(), id: Int = nextId()): Quiz {
        val quiz = Quiz(id, double, user1, user2, created, settings.quiz_expiry_hours)
        quiz.players[user1] = Player(user1)
        if (user2 != 0) quiz.players[user2] = Player(user2)
        quizzes[id] = quiz
        return quiz
    }

    /** Hears each notice made, as the push service does (the host hands it to the app as a push). */
    var onNotice: (Notice) -> Unit = {}

    fun notify(to: Int, from: Int, type: String, quizId: Int, title: String, body: String) {
        notices += Notice(nextId(), to, from, type, title, body, quizId).also(onNotice)
    }

    /** "Mails" a code: prints it and keeps it readable through StubServer.lastOtp. */
    fun mail(email: String, what: String): String {
        val code = (100000 + (Math.random() * 900000).toInt()).toString()
        mailbox[email.lowercase()] = code
        println("[stand-in mail] to $email: your $what code is $code")
        return code
    }

    fun newToken() = "tok-" + UUID.randomUUID()

    companion object {
        fun load(file: File): State = State(StubServer.gson.fromJson(file.readText(), object : TypeToken<Seed>() {}.type))
    }
}

internal val STAMP: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
internal fun LocalDateTime.stamp(): String = format(STAMP)
