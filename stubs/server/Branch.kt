// Stand-in for Branch's API (api2.branch.io), the calls that the real Branch SDK 5.0.1 makes for the app's links:
// v1/url makes a link and keeps its data; v1/install and v1/open start a session and answer the data of the link the
// app was opened with (android_app_link_url), with +clicked_branch_link true, or false without one; v1/close ends
// a session; v2/event/custom takes the events the app logs. The SDK speaks
// HTTPS only, so these are served on a port of their own with a certificate for 127.0.0.1 that keytool makes.
package stubserver

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File
import java.security.KeyStore
import java.security.cert.Certificate
import java.util.UUID
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory

/** Where the links the stand-in makes live (the app's VIEW filter names this host). */
internal const val LINK_DOMAIN = "https://crack.app.link/"

internal fun Router.branch() {
    post("v1/url", Auth.NONE) {
        branchKey()
        val data = body.get("data")?.let { if (it.isJsonPrimitive) JsonParser.parseString(it.asString) else it }
        val url = LINK_DOMAIN + UUID.randomUUID().toString().replace("-", "").take(11)
        s.links[url] = data?.takeIf { it.isJsonObject }?.asJsonObject ?: JsonObject()
        ok(obj("url" to url))
    }
    // The app logs its screens as custom events (Utils.trackEvent); a failed one would fail the requests queued behind it.
    post("v2/event/custom", Auth.NONE) {
        branchKey()
        ok(obj())
    }
    post("v1/install", Auth.NONE) { session(true) }
    post("v1/open", Auth.NONE) { session(false) }
    // The SDK ends its session when the app goes to the background (then a link tapped elsewhere opens a new one).
    post("v1/close", Auth.NONE) {
        branchKey()
        if (!s.sessions.remove(str("session_id"))) fail(400, "No such session.") else ok(obj())
    }
}

private fun Call.branchKey() {
    if (!str("branch_key").startsWith("key_")) throw Refused(fail(400, "Invalid or missing app id, Branch key, or secret"))
}

/** A session: the link's data (a JSON text, as Branch sends it) when the app was opened with one of the stand-in's links. */
private fun Call.session(install: Boolean): Reply {
    branchKey()
    val url = str("android_app_link_url").substringBefore('?')
    val link = s.links[url]
    val data = (link?.deepCopy() ?: JsonObject()).apply {
        addProperty("+clicked_branch_link", link != null)
        addProperty("+is_first_session", install)
        if (link != null) addProperty("~referring_link", url)
    }
    fun id(key: String) = str(key).takeIf { it.isNotEmpty() && it != "bnc_no_value" } ?: UUID.randomUUID().toString()
    val identity = id("identity_id")
    val session = UUID.randomUUID().toString().also { s.sessions += it }
    return ok(obj("session_id" to session, "identity_id" to identity,
        "device_fingerprint_id" to id("device_fingerprint_id"), "link" to "$LINK_DOMAIN?%24identity_id=$identity", "data" to data.toString()))
}

/** The stand-in's key and certificate for 127.0.0.1 (made once a process by the JDK's keytool), and a context that trusts it. */
internal object Tls {
    private const val PASS = "standin"
    private val store: KeyStore by lazy {
        val file = File.createTempFile("branch-standin", ".p12").apply { delete(); deleteOnExit() }
        val keytool = File(System.getProperty("java.home"), "bin/keytool").path
        val made = ProcessBuilder(keytool, "-genkeypair", "-alias", "standin", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
            "-dname", "CN=127.0.0.1", "-ext", "san=ip:127.0.0.1", "-storetype", "PKCS12", "-keystore", file.path,
            "-storepass", PASS, "-keypass", PASS).redirectErrorStream(true).start()
        val out = made.inputStream.bufferedReader().readText()
        check(made.waitFor() == 0) { "keytool failed: $out" }
        KeyStore.getInstance("PKCS12", "SUN").apply { file.inputStream().use { load(it, PASS.toCharArray()) } }
    }

    val server: SSLContext by lazy {
        val keys = KeyManagerFactory.getInstance("SunX509", "SunJSSE").apply { init(store, PASS.toCharArray()) }
        SSLContext.getInstance("TLS", "SunJSSE").apply { init(keys.keyManagers, null, null) }
    }

    val client: SSLContext by lazy {
        val cert: Certificate = store.getCertificate("standin")
        val trusted = KeyStore.getInstance("PKCS12", "SUN").apply { load(null, null); setCertificateEntry("standin", cert) }
        val trust = TrustManagerFactory.getInstance("PKIX", "SunJSSE").apply { init(trusted) }
        SSLContext.getInstance("TLS", "SunJSSE").apply { init(null, trust.trustManagers, null) }
    }
}
