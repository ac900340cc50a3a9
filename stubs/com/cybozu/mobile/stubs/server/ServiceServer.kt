// Stand-in for the service's server (it can't be had here): a small HTTPS server on this machine
// that answers only the paths the app calls, with its state (sessions, tokens, device keys,
// marks) in memory. Tests start it in-process; README "Server stand-in" starts it standalone.
package com.cybozu.mobile.stubs.server

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.KeyStore
import java.security.MessageDigest
import java.util.Base64
import java.util.Collections
import java.util.Properties
import java.util.UUID
import okhttp3.tls.HandshakeCertificates
import okhttp3.tls.HeldCertificate
import org.json.JSONArray
import org.json.JSONObject

class ServiceServer(private val config: Config) {
    class Account(val username: String, var password: String, var twoFactorCode: String? = null, var passwordExpired: Boolean = false)

    class Config(
        val port: Int = 0,
        val accounts: List<Account> = emptyList(),
        /** SAML on: /login issues a one-time token for the first account and redirects to [samlCallbackScheme]. */
        val samlEnabled: Boolean = false,
        val samlCommonSecret: String = "",
        val samlCallbackScheme: String = "",
        /** Basic authentication in front of every path, as "user:password". */
        var basicAuth: String? = null,
        /** Files served by download.do, by their name. */
        val filesDir: File? = null,
        /** The server's certificate and key; see [certificateIn]. */
        val certificate: HeldCertificate = newCertificate(),
    )

    private val accessTokens = Collections.synchronizedSet(HashSet<String>())
    private val sessions = Collections.synchronizedMap(HashMap<String, String>())
    private val samlTokens = Collections.synchronizedMap(HashMap<String, Pair<String, String>>())
    val deviceKeys: MutableSet<String> = Collections.synchronizedSet(LinkedHashSet())
    val marks: MutableList<JSONObject> = Collections.synchronizedList(ArrayList())
    val downloads: MutableList<String> = Collections.synchronizedList(ArrayList())
    val logouts: MutableList<String> = Collections.synchronizedList(ArrayList())

    private val certificate = config.certificate
    private val server: HttpsServer = HttpsServer.create(InetSocketAddress("localhost", config.port), 0)

    /** The origin that the app's FQDN input takes: "localhost:PORT". */
    val host: String get() = "localhost:${server.address.port}"
    val origin: String get() = "https://$host"

    fun start(): ServiceServer {
        val tls = HandshakeCertificates.Builder().heldCertificate(certificate).build()
        server.httpsConfigurator = HttpsConfigurator(tls.sslContext())
        server.createContext("/") { exchange -> exchange.use { handle(it) } }
        server.start()
        return this
    }

    fun stop() = server.stop(0)

    /** Ends every session, as the service does when they time out. */
    fun expireSessions() = sessions.clear()

    /** A PKCS#12 trust store holding this server's certificate, for -Djavax.net.ssl.trustStore. */
    fun writeTrustStore(file: File): File = writeTrustStore(certificate, file)

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.rawPath
        if (config.basicAuth != null && basicCredential(exchange) != config.basicAuth) {
            exchange.responseHeaders.add("WWW-Authenticate", "Basic realm=\"stand-in\"")
            return send(exchange, 401, "text/plain", "Basic authentication required")
        }
        val body = if (exchange.requestMethod == "POST") exchange.requestBody.readBytes().toString(Charsets.UTF_8) else ""
        val json = runCatching { JSONObject(body) }.getOrElse { JSONObject() }
        when {
            path == "/api/external/saml/status.json" -> ok(exchange, JSONObject().put("enabled", config.samlEnabled))
            path == "/api/auth/getToken.json" -> ok(exchange, JSONObject().put("token", UUID.randomUUID().toString().also { accessTokens += it }))
            path == "/api/auth/login.json" -> login(exchange, json)
            path == "/api/auth/logout.json" -> session(exchange)?.let { token ->
                sessions.remove(token)
                logouts += token
                ok(exchange, JSONObject())
            } ?: error(exchange, 401, "CB_AU01", "Not logged in")
            path == "/api/external/auth/authBySamlMobileToken.json" -> samlExchange(exchange, json)
            path == "/login" && config.samlEnabled -> samlLogin(exchange)
            path.startsWith("/api/m/key/") -> session(exchange)?.let {
                val key = json.optString("deviceKey")
                if (path.endsWith("/add.json")) deviceKeys += key else deviceKeys -= key
                ok(exchange, JSONObject())
            } ?: error(exchange, 401, "CB_AU01", "Not logged in")
            path == "/k/api/ntf/mark.json" -> session(exchange)?.let {
                val messages = json.optJSONArray("messages") ?: JSONArray()
                for (i in 0 until messages.length()) marks += messages.getJSONObject(i)
                ok(exchange, JSONObject())
            } ?: error(exchange, 401, "CB_AU01", "Not logged in")
            path.contains("download.do") -> download(exchange, path)
            path == "/k/m/" || path == "/k/m" -> send(exchange, 200, "text/html; charset=utf-8", PORTAL)
            else -> error(exchange, 404, "GAIA_NF01", "Not found")
        }
    }

    private fun login(exchange: HttpExchange, form: JSONObject) {
        val account = config.accounts.firstOrNull { it.username == form.optString("username") }
        if (exchange.requestHeaders.getFirst("X-Cybozu-RequestToken") !in accessTokens) {
            return error(exchange, 401, "CB_AU01", "No access token")
        }
        if (account == null || account.password != form.optString("password")) {
            return error(exchange, 400, "CB_VA01", "The login name or password is incorrect.")
        }
        if (account.passwordExpired) {
            val newPassword = form.optString("newPassword").takeIf { !form.isNull("newPassword") && it.isNotEmpty() }
                ?: return error(exchange, 400, "CB_PE01", "The password has expired.")
            if (newPassword != form.optString("retypePassword") || newPassword == account.password) {
                return error(exchange, 400, "CB_PA01", "The new password was not accepted.")
            }
            account.password = newPassword
            account.passwordExpired = false
        }
        if (account.twoFactorCode != null) {
            val code = form.optString("tfaPassword").takeIf { !form.isNull("tfaPassword") && it.isNotEmpty() }
                ?: return error(exchange, 400, "CB_TW01", "Two-step verification is required.")
            if (code != account.twoFactorCode) return error(exchange, 400, "CB_TO01", "The verification code is incorrect.")
        }
        val token = newSession(account.username)
        exchange.responseHeaders.add("Set-Cookie", "JSESSIONID=$token; Path=/; Secure")
        ok(exchange, JSONObject().put("redirect", "/k/m/").put("requestToken", token))
    }

    private fun samlLogin(exchange: HttpExchange) {
        val query = query(exchange)
        val token = UUID.randomUUID().toString()
        samlTokens[token] = config.accounts.first().username to query["codeChallenge"].orEmpty()
        exchange.responseHeaders.add("Location", "${config.samlCallbackScheme}://saml?token=$token")
        send(exchange, 302, "text/plain", "")
    }

    private fun samlExchange(exchange: HttpExchange, form: JSONObject) {
        val (username, challenge) = samlTokens.remove(form.optString("token"))
            ?: return error(exchange, 400, "CB_SA02", "The one-time token is not valid.")
        val digest = MessageDigest.getInstance("SHA-256").digest("${form.optString("codeVerifier")}:${config.samlCommonSecret}".toByteArray())
        if (Base64.getUrlEncoder().withoutPadding().encodeToString(digest) != challenge) {
            return error(exchange, 400, "CB_SA03", "The code verifier does not match.")
        }
        ok(exchange, JSONObject().put("code", username).put("requestToken", newSession(username)))
    }

    private fun download(exchange: HttpExchange, path: String) {
        if (session(exchange) == null) {
            exchange.responseHeaders.add("Location", "/login?redirect=" + exchange.requestURI)
            return send(exchange, 302, "text/plain", "")
        }
        val name = URLDecoder.decode(path.substringAfterLast('/'), "UTF-8")
        val file = config.filesDir?.resolve(name)?.takeIf { it.isFile } ?: return error(exchange, 404, "GAIA_NF01", "No such file")
        downloads += name
        exchange.responseHeaders.add("Content-Disposition", "attachment; filename=\"$name\"")
        exchange.responseHeaders.add("Content-Type", "application/octet-stream")
        exchange.sendResponseHeaders(200, file.length())
        file.inputStream().use { it.copyTo(exchange.responseBody) }
    }

    private fun newSession(username: String) = UUID.randomUUID().toString().also { sessions[it] = username }

    /** The session of the request: by its request token header, or by its session cookie. */
    private fun session(exchange: HttpExchange): String? {
        exchange.requestHeaders.getFirst("X-Cybozu-RequestToken")?.takeIf { it in sessions }?.let { return it }
        return exchange.requestHeaders["Cookie"].orEmpty().flatMap { it.split(';') }
            .map { it.trim() }.firstOrNull { it.startsWith("JSESSIONID=") }?.substringAfter('=')?.takeIf { it in sessions }
    }

    private fun basicCredential(exchange: HttpExchange): String? =
        exchange.requestHeaders.getFirst("Authorization")?.takeIf { it.startsWith("Basic ") }
            ?.let { String(Base64.getDecoder().decode(it.removePrefix("Basic "))) }

    private fun query(exchange: HttpExchange): Map<String, String> =
        exchange.requestURI.rawQuery.orEmpty().split('&').filter { it.contains('=') }
            .associate { URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8") }

    private fun ok(exchange: HttpExchange, result: JSONObject) =
        send(exchange, 200, "application/json; charset=utf-8", JSONObject().put("success", true).put("result", result).toString())

    private fun error(exchange: HttpExchange, status: Int, code: String, message: String) =
        send(exchange, status, "application/json; charset=utf-8",
            JSONObject().put("success", false).put("error", JSONObject().put("code", code).put("message", message)).toString())

    private fun send(exchange: HttpExchange, status: Int, contentType: String, body: String) {
        val bytes = body.toByteArray()
        exchange.responseHeaders.add("Content-Type", contentType)
        exchange.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) exchange.responseBody.write(bytes)
    }

    companion object {
        const val TRUST_STORE_PASSWORD = "changeit"

        /** The certificate kept in [dir] (made there on first use), so that a trust store made earlier still holds. */
        fun certificateIn(dir: File): HeldCertificate {
            val pem = File(dir, "server.pem")
            if (!pem.isFile) {
                val made = newCertificate()
                dir.mkdirs()
                pem.writeText(made.certificatePem() + made.privateKeyPkcs8Pem())
            }
            return HeldCertificate.decode(pem.readText())
        }

        private fun newCertificate(): HeldCertificate =
            HeldCertificate.Builder().commonName("localhost").addSubjectAlternativeName("localhost").build()

        fun writeTrustStore(certificate: HeldCertificate, file: File): File {
            val store = KeyStore.getInstance("PKCS12").apply { load(null, null); setCertificateEntry("stand-in", certificate.certificate) }
            file.parentFile?.mkdirs()
            file.outputStream().use { store.store(it, TRUST_STORE_PASSWORD.toCharArray()) }
            return file
        }

        private const val PORTAL = "<!DOCTYPE html><html><head><title>Portal</title></head><body><h1>Portal</h1></body></html>"

        /**
         * Standalone start: `ServiceServer config.properties`. Keys: port, account.NAME=PASSWORD,
         * twofactor.NAME=CODE, expired.NAME=true, saml=true, saml.secret, saml.scheme,
         * basic=USER:PASSWORD, files=DIR, truststore=FILE.
         */
        @JvmStatic
        fun main(args: Array<String>) {
            val properties = Properties().apply { File(args.first()).inputStream().use { load(it) } }
            val names = properties.stringPropertyNames()
            val accounts = names.filter { it.startsWith("account.") }.map { key ->
                val name = key.removePrefix("account.")
                Account(name, properties.getProperty(key), properties.getProperty("twofactor.$name"), properties.getProperty("expired.$name") == "true")
            }
            val server = ServiceServer(
                Config(
                    properties.getProperty("port", "8443").toInt(), accounts, properties.getProperty("saml") == "true",
                    properties.getProperty("saml.secret", ""), properties.getProperty("saml.scheme", ""),
                    properties.getProperty("basic"), properties.getProperty("files")?.let(::File)
                )
            ).start()
            properties.getProperty("truststore")?.let { server.writeTrustStore(File(it)) }
            println("Server stand-in at ${server.origin} (FQDN input: ${server.host})")
        }
    }
}
