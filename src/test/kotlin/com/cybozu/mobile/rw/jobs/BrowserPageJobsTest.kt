package com.cybozu.mobile.rw.jobs

import android.content.Intent
import android.net.Uri
import android.webkit.HttpAuthHandler
import android.webkit.WebResourceResponse
import com.cybozu.mobile.rw.R
import com.cybozu.mobile.rw.host.AppDriver
import com.cybozu.mobile.rw.host.AppTestRunner
import com.cybozu.mobile.rw.host.idleUntil
import com.cybozu.mobile.rw.host.webRequest
import com.cybozu.mobile.stubs.server.ServiceServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

/** What the browser screen does with the page's links, its sign-in prompts and its challenges. */
@RunWith(AppTestRunner::class)
class BrowserPageJobsTest {
    private val alice = ServiceServer.Account("alice", "pw")
    private val config = ServiceServer.Config(accounts = listOf(alice), certificate = ServiceServer.certificateIn(AppTestRunner.STAND_IN_DIR))
    private val server = ServiceServer(config).start()

    @After
    fun stop() = server.stop()

    private val redirect get() = "${server.origin}/k/#/space/1"
    /** The link a page gives when its session has ended: sign in, then go on to [redirect]. */
    private val loginLink get() = "${server.origin}/login?redirect=${Uri.encode(redirect)}"

    private fun AppDriver.loaded() = shadowOf(webView).lastLoadedUrl

    @Test
    fun pageLinksAreRoutedByTheBrowserModel() {
        val app = AppDriver().apply { signIn(server, "alice", "pw") }

        assertTrue(app.follow(loginLink))
        idleUntil { app.loaded() == redirect }
        assertFalse(app.follow("${server.origin}/k/#/app/1"))

        assertTrue(app.follow("https://elsewhere.example.com/page"))
        assertEquals("https://elsewhere.example.com/page", shadowOf(app.activity).nextStartedActivity.dataString)
        assertTrue(app.follow("tel:0123456789"))
        assertEquals("tel:0123456789", shadowOf(app.activity).nextStartedActivity.dataString)

        assertTrue(app.follow("${server.origin}/k/api/record/download.do/-/a.png?app=1"))
        app.waitFor(R.id.filePreviewFragment)
        app.activity.onBackPressedDispatcher.onBackPressed()
        app.waitFor(R.id.browserFragment)

        assertTrue(app.follow("${server.origin}/logout"))
        app.waitFor(R.id.subdomainInputFragment)
        assertEquals(1, server.logouts.size)
    }

    @Test
    fun autoLoginAsksForWhatTheServerNowWants() {
        val app = AppDriver().apply { signIn(server, "alice", "pw") }

        alice.password = "changed"
        app.follow(loginLink)
        app.answerDialog("alice", "changed", title = R.string.BrowserReloginDialog_Title)
        idleUntil { app.loaded() == redirect }

        alice.passwordExpired = true
        app.follow("${server.origin}/login?redirect=${Uri.encode("${server.origin}/k/#/space/2")}")
        app.answerDialog("renewed", "renewed", title = R.string.ResetPasswordDialog_Title)
        idleUntil { app.loaded() == "${server.origin}/k/#/space/2" }
        assertEquals("renewed", alice.password)

        alice.twoFactorCode = "123456"
        app.follow("${server.origin}/login?redirect=${Uri.encode("${server.origin}/k/#/space/3")}")
        app.answerDialog("123456", title = R.string.TwoFactorAuthDialog_Title)
        idleUntil { app.loaded() == "${server.origin}/k/#/space/3" }
    }

    @Test
    fun failedAutoLoginOffersRetry() {
        val app = AppDriver().apply { signIn(server, "alice", "pw") }
        server.stop()
        app.follow(loginLink)
        app.answerDialog(title = R.string.BrowserAutoLoginFailureDialog_Title)
        idleUntil { app.loaded() == redirect }
    }

    @Test
    fun basicChallengesAreAnsweredFromTheStoredCredentialsAndResetOnAMainFrame401() {
        config.basicAuth = "gate:keeper"
        val app = AppDriver()
        app.enterDomain(server)
        app.answerDialog("gate", "keeper")
        app.logIn("alice", "pw")
        app.waitFor(R.id.browserFragment)
        val client = shadowOf(app.webView).webViewClient
        val answers = mutableListOf<String>()
        val handler = object : HttpAuthHandler() {
            override fun proceed(username: String, password: String) { answers += "$username:$password" }
            override fun cancel() { answers += "cancel" }
        }
        client.onReceivedHttpAuthRequest(app.webView, handler, "localhost", "stand-in")
        // A second challenge means the stored pair was refused
        client.onReceivedHttpAuthRequest(app.webView, handler, "localhost", "stand-in")
        assertEquals(listOf("gate:keeper", "cancel"), answers)

        config.basicAuth = "gate:opened"
        val unauthorized = WebResourceResponse("text/plain", "utf-8", 401, "Unauthorized", mapOf("WWW-Authenticate" to "Basic realm=\"stand-in\""), null)
        client.onReceivedHttpError(app.webView, webRequest(server.origin, mainFrame = false), unauthorized)
        client.onReceivedHttpError(app.webView, webRequest(server.origin), unauthorized)
        app.answerDialog("gate", "opened", title = R.string.BasicAuthDialog_Title)
        idleUntil { shadowOf(app.webView).reloadInvocations == 1 }
        answers.clear()
        client.onReceivedHttpAuthRequest(app.webView, handler, "localhost", "stand-in")
        assertEquals(listOf("gate:opened"), answers)
    }
}
