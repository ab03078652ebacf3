// Stand-in for the game's server: a plain HTTP server on 127.0.0.1 for the REST API of utils/MyApi.kt
// (the app's base URL and PlayFab's), with in-memory state seeded from stubs/server/seed.json; Branch's API
// (Branch.kt) over HTTPS on a second port.
package stubserver

import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import javax.net.ssl.SSLContext

class StubServer(private val seed: File = File("stubs/server/seed.json")) {
    internal var state = State.load(seed)
    private var http: HttpServer? = null
    internal var log = false
    internal val api = Router().apply { accounts(); game(); store(); rewards(); notifications(); stats() }
    private val playFab = Router().apply { playFab() }
    private val branch = Router().apply { branch() }
    private var https: HttpsServer? = null

    val port: Int get() = http?.address?.port ?: 0
    val apiUrl: String get() = "http://127.0.0.1:$port$API"
    val playFabUrl: String get() = "http://127.0.0.1:$port$PLAYFAB"
    val s3Url: String get() = "http://127.0.0.1:$port"
    val branchUrl: String get() = "https://127.0.0.1:${https?.address?.port ?: 0}$BRANCH"

    /** Trusts the stand-in's certificate (Branch.kt), as a device where it is installed does. */
    val trust: SSLContext get() = Tls.client

    /** Starts on [port] (0: a free one), and Branch's API over HTTPS on [branchPort]. */
    fun start(port: Int = 0, branchPort: Int = 0): StubServer {
        http = HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0).apply {
            createContext("/") { ex ->
                try {
                    serve(ex)
                } finally {
                    ex.close()
                }
            }
            start()
        }
        https = HttpsServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), branchPort), 0).apply {
            httpsConfigurator = HttpsConfigurator(Tls.server)
            createContext(BRANCH) { ex -> try { serve(ex) } finally { ex.close() } }
            start()
        }
        return this
    }

    fun stop() {
        http?.stop(0)
        http = null
        https?.stop(0)
        https = null
    }

    /** Puts the state back to the seed. */
    @Synchronized
    fun reset() {
        state = State.load(seed)
    }

    /** The last code "mailed" to [email] (sign-up verification or password reset). */
    fun lastOtp(email: String): String? = state.mailbox[email.trim().lowercase()]

    private fun serve(ex: HttpExchange) {
        val path = ex.requestURI.path
        val parts = path.split('/', limit = 3)
        val s3 = if (ex.requestMethod == "GET" && parts.size == 3) synchronized(this) { state.s3Object(parts[1], parts[2]) } else null
        if (s3 != null) {
            ex.responseHeaders.add("Content-Type", s3.first)
            ex.sendResponseHeaders(200, s3.second.size.toLong())
            return ex.responseBody.write(s3.second)
        }
        val router = if (path.startsWith(API)) api else if (path.startsWith(PLAYFAB)) playFab else if (path.startsWith(BRANCH)) branch else null
        val name = path.removePrefix(if (router === playFab) PLAYFAB else if (router === branch) BRANCH else API)
        val reply = try {
            val route = router?.routes?.get(name)
            when {
                route == null -> fail(404, "Not found: $path")
                route.method != ex.requestMethod -> fail(405, "Use ${route.method} for $name.")
                else -> synchronized(this) { route.handler(request(ex, route.auth)) }
            }
        } catch (r: Refused) {
            r.reply
        } catch (e: Exception) {
            fail(400, "Bad request: ${e.message}")
        }
        if (log) println("${ex.requestMethod} $path -> ${reply.code}")
        val bytes = if (reply.code == 204 || reply.body == null) null else gson.toJson(reply.body).toByteArray()
        ex.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        ex.sendResponseHeaders(reply.code, bytes?.size?.toLong() ?: -1)
        bytes?.let { ex.responseBody.write(it) }
    }

    /** Reads the body (JSON, form or multipart) and the caller; a route with auth fails here without a valid token. */
    private fun request(ex: HttpExchange, auth: Auth): Call {
        val raw = ex.requestBody.readBytes()
        val type = ex.requestHeaders.getFirst("Content-Type") ?: ""
        val body = JsonObject()
        val files = HashMap<String, ByteArray>()
        val text = String(raw, Charsets.ISO_8859_1)
        when {
            type.startsWith("multipart/") -> multipart(text, type.substringAfter("boundary=").trim('"'), body, files)
            type.startsWith("application/x-www-form-urlencoded") -> text.split('&').filter { '=' in it }.forEach {
                body.addProperty(URLDecoder.decode(it.substringBefore('='), "UTF-8"), URLDecoder.decode(it.substringAfter('='), "UTF-8"))
            }
            text.isNotBlank() -> JsonParser.parseString(String(raw, Charsets.UTF_8)).asJsonObject.entrySet().forEach { body.add(it.key, it.value) }
        }
        val header = if (auth == Auth.PLAYFAB) "X-Authorization" else "Authorization"
        val value = ex.requestHeaders.getFirst(header) ?: ""
        val token = if (auth == Auth.APP) value.takeIf { it.startsWith("Bearer ") }?.removePrefix("Bearer ") ?: "" else value
        val user = if (auth == Auth.NONE || token.isEmpty()) null
        else state.users.firstOrNull { token == if (auth == Auth.APP) it.auth_token else it.session_ticket }
        if (auth != Auth.NONE && user == null) throw Refused(fail(401, "Your session has expired. Please log in again."))
        if (user?.blocked == true) throw Refused(fail(403, "Your account has been blocked by the admin."))
        return Call(state, user, body, files)
    }

    private fun multipart(text: String, boundary: String, body: JsonObject, files: MutableMap<String, ByteArray>) {
        text.split("--$boundary").drop(1).filter { !it.startsWith("--") }.forEach { part ->
            val head = part.substringBefore("\r\n\r\n")
            val content = part.substringAfter("\r\n\r\n").removeSuffix("\r\n")
            val name = Regex("name=\"([^\"]*)\"").find(head)?.groupValues?.get(1) ?: return@forEach
            val fileName = Regex("filename=\"([^\"]*)\"").find(head)?.groupValues?.get(1)
            if (fileName != null) files[fileName.ifEmpty { name }] = content.toByteArray(Charsets.ISO_8859_1)
            else body.addProperty(name, String(content.toByteArray(Charsets.ISO_8859_1), Charsets.UTF_8))
        }
    }

    companion object {
        const val API = "/rxquiz/app/v1/"
        const val PLAYFAB = "/Client/"
        const val BRANCH = "/branch/"
        internal val gson = GsonBuilder().serializeNulls().disableHtmlEscaping().create()
    }
}

internal enum class Auth { NONE, APP, PLAYFAB }

/** A failed check that answers the request at once. */
internal class Refused(val reply: Reply) : Exception(reply.code.toString())

internal class Reply(val code: Int, val body: Any?)

internal class Route(val method: String, val auth: Auth, val handler: Call.() -> Reply)

internal class Router {
    val routes = HashMap<String, Route>()
    fun get(name: String, auth: Auth = Auth.APP, handler: Call.() -> Reply) { routes[name] = Route("GET", auth, handler) }
    fun post(name: String, auth: Auth = Auth.APP, handler: Call.() -> Reply) { routes[name] = Route("POST", auth, handler) }
}

/** One request: the state, the caller (null on open routes) and the body's fields. */
internal class Call(val s: State, private val user: User?, val body: JsonObject, val files: Map<String, ByteArray>) {
    val me: User get() = user!!

    /** The first non-empty field among [keys], as text ("" when none). */
    fun str(vararg keys: String): String = keys.asSequence().mapNotNull { body.get(it) }.filter { !it.isJsonNull }
        .map { if (it.isJsonPrimitive) it.asString else it.toString() }.firstOrNull { it.isNotEmpty() } ?: ""

    fun int(vararg keys: String): Int = str(*keys).let { it.toIntOrNull() ?: it.toDoubleOrNull()?.toInt() ?: 0 }

    /**
     * The quiz named by quiz_id that the caller plays in, of the kind the path names (solo or two-player; null: either):
     * 404 when there is none, 410 when its time is up (unless [live] is false).
     */
    fun quiz(double: Boolean? = null, live: Boolean = true): Quiz {
        val quiz = s.quizzes[int("quiz_id")]
        if (quiz == null || me.user_id !in quiz.players || (double != null && quiz.double != double)) throw Refused(fail(404, "Quiz not found."))
        if (live && quiz.expired()) throw Refused(fail(410, "Time is up: this quiz has expired."))
        return quiz
    }

    /** The caller's (or [userId]'s) part of [quiz]. */
    fun player(quiz: Quiz, userId: Int = me.user_id): Player = quiz.players.getValue(userId)
}

internal fun obj(vararg pairs: Pair<String, Any?>): Map<String, Any?> = linkedMapOf(*pairs)
internal fun ok(body: Any) = Reply(200, body)
internal fun fail(code: Int, message: String) = Reply(code, obj("message" to message))
internal fun noContent() = Reply(204, null)
internal fun message(text: String) = ok(obj("message" to text))

/** The reply most write calls share (EmailSupportModel). */
internal fun Call.done(text: String, isStatus: Int = 0, timeStops: Int = 0) =
    ok(obj("message" to text, "profile_pic" to me.profile_pic, "is_status" to isStatus, "total_quiz_time_stop" to timeStops))

/** Starts the server alone on port args[0] (default 8089; Branch's API on the next one) and prints its base URLs. */
fun main(args: Array<String>) {
    val port = args.firstOrNull()?.toInt() ?: 8089
    val server = StubServer().start(port, port + 1)
    server.log = true
    println("Stand-in server running")
    println("crack.api.url=${server.apiUrl}")
    println("crack.playfab.url=${server.playFabUrl}")
    println("crack.s3.url=${server.s3Url}")
    println("crack.branch.url=${server.branchUrl}")
}
