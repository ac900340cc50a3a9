/*
 * Drives the app's API layer against a local MockWebServer and checks how its answers become
 * CBMError values, how an expired session leads to a new login and a retry, and how cookies are
 * stored and sent back. Each test either queues canned responses, which the server hands out in
 * order, or installs a dispatcher that answers by request path. The user component is built for
 * the server's own origin, so its clients call the local server. Results arrive on the main
 * thread, so each subscription is drained through awaitOnMain. The server is shut down after every
 * test.
 */
package com.cybozu.mobile.rw.api

import com.cybozu.mobile.rw.host.AppTestRunner
import com.cybozu.mobile.rw.host.awaitOnMain
import com.cybozu.mobile.rw.legacyShared.domainimpl.platform.RWCookieManager
import com.cybozu.mobile.rw.legacyShared.fabric.di.SingletonComponentProvider
import com.cybozu.mobile.rw.legacyShared.fabric.di.UserSingletonComponent
import com.cybozu.mobile.rw.legacyShared.fabric.di.UserSingletonComponentManagerProvider
import com.cybozu.mobile.slash.android.api.QuotePreservingCookieJar
import com.cybozu.mobile.slash.android.api.slash.mobile.key.KeyAddInputForm
import com.cybozu.mobile.slash.android.api.slash.mobile.key.KeyService
import com.cybozu.mobile.slash.android.domainimpl.compatibility.CBMURLImpl
import com.cybozu.mobile.slash.domain.foundation.CBMError
import com.cybozu.mobile.slash.domain.foundation.CBMNetworkError
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers
import java.net.CookieManager
import java.net.URI
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith

/** The API layer against a local server: error mapping, auto login and cookies. */
@RunWith(AppTestRunner::class)
class ApiLayerTest {
    /**
     * JUnit makes a new instance for each test, so queued responses and the request count never
     * carry over from one test to the next.
     */
    private val server = MockWebServer()

    @After
    fun stop() = server.shutdown()

    private fun user(): UserSingletonComponent =
        UserSingletonComponentManagerProvider.getInstance().new(server.url("/").toString().removeSuffix("/"), false)

    /** Adds a device key through the client that logs in again when the session has expired. */
    private fun addKey() = user().reloginRetrofit.create(KeyService::class.java)
        .keyAdd(KeyAddInputForm("device", "kintone_mobile", "kintone", "Android_FCM", "1"))
        .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
        .test()

    /**
     * A response with the given status, a JSON content type and the raw body; the body need not be
     * valid JSON for the caller's purposes.
     */
    private fun json(code: Int, body: String) = MockResponse().setResponseCode(code)
        .setHeader("Content-Type", "application/json").setBody(body)

    @Test
    fun errorResponsesBecomeTheMatchingNetworkError() {
        // Four queued answers serve four getToken calls in order: a 401, a 400 carrying an error
        // object, a 503 with a plain-text body and a 200 success.
        server.enqueue(json(401, """{"code":"CB_AU01","message":"expired"}"""))
        server.enqueue(json(400, """{"success":false,"error":{"code":"CB_VA01","message":"Invalid input"}}"""))
        server.enqueue(MockResponse().setResponseCode(503).setBody("down"))
        server.enqueue(json(200, """{"success":true,"result":{"token":"t-1"}}"""))
        val auth = user().authRepository

        // The 401 becomes SessionExpired and carries nothing from its body, the 400 becomes API
        // with the error object's code and message, and the 503 becomes HTTP with its status. Only
        // the 200 yields a token.
        auth.getToken().test().awaitOnMain().assertError(CBMError.Network(CBMNetworkError.SessionExpired))
        auth.getToken().test().awaitOnMain().assertError(CBMError.Network(CBMNetworkError.API("CB_VA01", "Invalid input")))
        auth.getToken().test().awaitOnMain().assertError(CBMError.Network(CBMNetworkError.HTTP(503)))
        auth.getToken().test().awaitOnMain().assertValue { it.token == "t-1" }
    }

    @Test
    fun expiredSessionLogsInOnceAndRetries() {
        // Counts key/add requests; adds++ == 0 compares the value before the increment, so only
        // the first add gets a 401 and every later one succeeds.
        var adds = 0
        server.dispatcher = object : Dispatcher() {
            // Any path not listed gets a 404, so an unexpected call would fail the request rather
            // than pass silently.
            override fun dispatch(request: RecordedRequest): MockResponse = when (request.path) {
                "/api/m/key/add.json" -> if (adds++ == 0) json(401, "{}") else json(200, """{"success":true,"result":{}}""")
                "/api/auth/getToken.json" -> json(200, """{"success":true,"result":{"token":"access"}}""")
                "/api/auth/login.json" -> json(200, """{"success":true,"result":{"redirect":"/k/m/","requestToken":"session"}}""")
                else -> MockResponse().setResponseCode(404)
            }
        }
        // Completing without errors shows that the 401 on the first add was recovered through the
        // client that logs in again.
        addKey().awaitOnMain().assertNoErrors().assertComplete()

        // requestCount covers every request served, so taking that many lists them in arrival
        // order. Here that is the first add, one token fetch, one login and a single retry, so the
        // login happens exactly once.
        val paths = (1..server.requestCount).map { server.takeRequest().path }
        assertEquals(listOf("/api/m/key/add.json", "/api/auth/getToken.json", "/api/auth/login.json", "/api/m/key/add.json"), paths)
    }

    @Test
    fun failedReloginEndsTheRequestWithTheExpiredSession() {
        // Every path except getToken and login answers 401, and login itself fails with 503, so
        // the new login cannot succeed.
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = when (request.path) {
                "/api/auth/getToken.json" -> json(200, """{"success":true,"result":{"token":"access"}}""")
                "/api/auth/login.json" -> MockResponse().setResponseCode(503)
                else -> json(401, "{}")
            }
        }
        // The request ends with the original SessionExpired and not the login's HTTP error; the
        // wait is bounded at 10 seconds instead of the default 20.
        addKey().awaitOnMain(10).assertError(CBMError.Network(CBMNetworkError.SessionExpired))
    }

    @Test
    fun samlStatusWithoutItsFieldsIsAnInvalidResponse() {
        // Two 200 answers whose bodies lack the status fields: an empty object and a JSON null.
        server.enqueue(json(200, "{}"))
        server.enqueue(json(200, "null"))
        val ping = SingletonComponentProvider.getInstance().pingRepository
        // Each status call takes one queued answer, and both must end as InvalidResponse.
        repeat(2) {
            ping.status(server.url("/").toString().removeSuffix("/"), null).test().awaitOnMain(10)
                .assertError(CBMError.Network(CBMNetworkError.InvalidResponse))
        }
    }

    @Test
    fun cookieManagerHandsOnOnlyTheSetCookieValues() {
        // The cookie manager rests on this user's session model; put takes a URI and a map from
        // header name to values.
        val manager = RWCookieManager(user().userSessionModel)
        val origin = server.url("/").toString()
        // The cookie header is spelled in lower case and sits next to an unrelated Content-Type
        // header. Only the cookie line must come back, with its attributes, exactly as it was
        // given.
        manager.put(URI(origin), mapOf("Content-Type" to listOf("text/html"), "set-cookie" to listOf("a=1; Path=/")))
        assertEquals(listOf("a=1; Path=/"), manager.getCookieValues(CBMURLImpl.create(origin)!!))
    }

    @Test
    fun quotedCookieValueIsSentBackUnchanged() {
        // The first response sets two cookies, one whose quoted value holds a space and an equals
        // sign. The second response only answers the follow-up request.
        server.enqueue(MockResponse().addHeader("Set-Cookie", "JSESSIONID=\"a b=c\"; Path=/").addHeader("Set-Cookie", "plain=v1; Path=/"))
        server.enqueue(MockResponse())
        // A bare OkHttp client whose cookie jar is QuotePreservingCookieJar over a fresh
        // java.net.CookieManager, so no app state takes part.
        val client = OkHttpClient.Builder().cookieJar(QuotePreservingCookieJar(CookieManager())).build()

        // Each response is closed, releasing its connection before the next call.
        client.newCall(Request.Builder().url(server.url("/first")).build()).execute().close()
        client.newCall(Request.Builder().url(server.url("/second")).build()).execute().close()

        // The first recorded request carried no cookies and is skipped; only the second one's
        // Cookie header is checked.
        server.takeRequest()
        // The header is split on "; " and compared as a set, so the order of the two cookies
        // doesn't matter, but the quotes must survive the round trip.
        val cookies = server.takeRequest().getHeader("Cookie")!!.split("; ").toSet()
        assertEquals(setOf("JSESSIONID=\"a b=c\"", "plain=v1"), cookies)
    }
}
