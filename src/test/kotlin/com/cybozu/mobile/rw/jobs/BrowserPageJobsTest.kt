/*
 * Drives the signed-in browser screen through AppDriver against a local ServiceServer and checks
 * how the app answers the web view's callbacks. Each test signs in first. It then either follows
 * links with app.follow or calls the WebViewClient and WebChromeClient held by the shadow web view
 * directly, passing hand-built handlers, requests and params that record the app's answers in
 * local lists. Page loads are observed as the shadow's last loaded URL. The server is built from a
 * config and an account that the server keeps hold of, so changing their fields partway through a
 * test changes what the server demands at the next step. The server is stopped after every test.
 */
package com.cybozu.mobile.rw.jobs

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.location.LocationManager
import android.net.Uri
import android.provider.MediaStore
import android.webkit.ClientCertRequest
import android.webkit.HttpAuthHandler
import android.webkit.PermissionRequest
import android.webkit.WebChromeClient
import android.webkit.WebResourceResponse
import com.cybozu.mobile.rw.R
import com.cybozu.mobile.rw.host.AppDriver
import com.cybozu.mobile.rw.host.AppTestRunner
import com.cybozu.mobile.rw.host.TestFiles
import com.cybozu.mobile.rw.host.idleUntil
import com.cybozu.mobile.rw.host.webRequest
import com.cybozu.mobile.stubs.server.ServiceServer
import java.security.PrivateKey
import java.security.cert.X509Certificate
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
    /**
     * The server keeps this account object, so a later change to its password, expiry flag or
     * two-factor code changes what the next login must supply, and a password the server resets is
     * readable here afterwards.
     */
    private val alice = ServiceServer.Account("alice", "pw")
    /**
     * The server also keeps this config, so changing basicAuth later makes the server demand a
     * different pair without a restart.
     */
    private val config = ServiceServer.Config(accounts = listOf(alice), certificate = ServiceServer.certificateIn(AppTestRunner.STAND_IN_DIR))
    /**
     * JUnit builds a new instance for each test, so every test gets its own started server, and
     * stop() shuts it down afterwards.
     */
    private val server = ServiceServer(config).start()

    @After
    fun stop() = server.stop()

    /**
     * The page that a login link goes on to; waiting until the web view has loaded exactly this
     * URL shows that the auto-login has finished.
     */
    private val redirect get() = "${server.origin}/k/#/space/1"
    /** The link a page gives when its session has ended: sign in, then go on to [target]. */
    private fun loginLink(target: String = redirect) = "${server.origin}/login?redirect=${Uri.encode(target)}"

    /**
     * Reads the URL that Robolectric's shadow recorded for the web view's most recent load call.
     */
    private fun AppDriver.loaded() = shadowOf(webView).lastLoadedUrl

    @Test
    fun pageLinksAreRoutedByTheBrowserModel() {
        val app = AppDriver().apply { signIn(server, "alice", "pw") }

        // Uri.encode escapes the target's '#', '/' and ':', so the whole target stays one query
        // value. A true result means the app took over the link instead of the web view, and the
        // app then loads the decoded target.
        assertTrue(app.follow(loginLink()))
        idleUntil { app.loaded() == redirect }
        // An ordinary page link on the server's own origin is left to the web view, so follow
        // returns false.
        assertFalse(app.follow("${server.origin}/k/#/app/1"))

        // A link to another host and a tel: link are both handed to another activity, with the
        // link unchanged as the intent's data.
        assertTrue(app.follow("https://elsewhere.example.com/page"))
        assertEquals("https://elsewhere.example.com/page", shadowOf(app.activity).nextStartedActivity.dataString)
        assertTrue(app.follow("tel:0123456789"))
        assertEquals("tel:0123456789", shadowOf(app.activity).nextStartedActivity.dataString)

        // A download.do link opens the in-app file preview, and back returns to the browser
        // fragment.
        assertTrue(app.follow("${server.origin}/k/api/record/download.do/-/a.png?app=1"))
        app.waitFor(R.id.filePreviewFragment)
        app.activity.onBackPressedDispatcher.onBackPressed()
        app.waitFor(R.id.browserFragment)

        // The logout link signs the app out to the domain entry screen, and the server counts
        // exactly one logout request.
        assertTrue(app.follow("${server.origin}/logout"))
        app.waitFor(R.id.subdomainInputFragment)
        assertEquals(1, server.logouts.size)
    }

    @Test
    fun autoLoginAsksForWhatTheServerNowWants() {
        val app = AppDriver().apply { signIn(server, "alice", "pw") }

        // Each step changes the account before following a new login link, so the stored
        // credentials fail in a new way and a different dialog must be answered each time.
        alice.password = "changed"
        app.follow(loginLink())
        app.answerDialog("alice", "changed", title = R.string.BrowserReloginDialog_Title)
        idleUntil { app.loaded() == redirect }

        alice.passwordExpired = true
        // A different target at each step keeps idleUntil from being satisfied by the previous
        // step's load.
        app.follow(loginLink("${server.origin}/k/#/space/2"))
        // Both password fields get the same value, and the server stores it on the account, as the
        // next assertion reads.
        app.answerDialog("renewed", "renewed", title = R.string.ResetPasswordDialog_Title)
        idleUntil { app.loaded() == "${server.origin}/k/#/space/2" }
        assertEquals("renewed", alice.password)

        alice.twoFactorCode = "123456"
        app.follow(loginLink("${server.origin}/k/#/space/3"))
        app.answerDialog("123456", title = R.string.TwoFactorAuthDialog_Title)
        idleUntil { app.loaded() == "${server.origin}/k/#/space/3" }
    }

    @Test
    fun failedAutoLoginOffersRetry() {
        val app = AppDriver().apply { signIn(server, "alice", "pw") }
        // With the server down the auto-login request fails. After the failure dialog is answered,
        // the web view still ends up loading the redirect target.
        server.stop()
        app.follow(loginLink())
        app.answerDialog(title = R.string.BrowserAutoLoginFailureDialog_Title)
        idleUntil { app.loaded() == redirect }
    }

    @Test
    fun basicChallengesAreAnsweredFromTheStoredCredentialsAndResetOnAMainFrame401() {
        // Basic auth is set before the app starts, so domain entry meets the challenge first, and
        // the pair typed there is the one the app stores.
        config.basicAuth = "gate:keeper"
        val app = AppDriver()
        app.enterDomain(server)
        app.answerDialog("gate", "keeper")
        app.logIn("alice", "pw")
        app.waitFor(R.id.browserFragment)
        val client = shadowOf(app.webView).webViewClient
        val answers = mutableListOf<String>()
        // Records proceed as "user:password" and cancel as "cancel", so the list shows the order
        // of the app's answers.
        val handler = object : HttpAuthHandler() {
            override fun proceed(username: String, password: String) { answers += "$username:$password" }
            override fun cancel() { answers += "cancel" }
        }
        client.onReceivedHttpAuthRequest(app.webView, handler, "localhost", "stand-in")
        // A second challenge means the stored pair was refused
        client.onReceivedHttpAuthRequest(app.webView, handler, "localhost", "stand-in")
        // The first challenge is answered from the stored pair and the repeat is cancelled, so the
        // app never resends a pair the server has just refused.
        assertEquals(listOf("gate:keeper", "cancel"), answers)

        // The server now wants a different pair, so the stored one is out of date.
        config.basicAuth = "gate:opened"
        val unauthorized = WebResourceResponse("text/plain", "utf-8", 401, "Unauthorized", mapOf("WWW-Authenticate" to "Basic realm=\"stand-in\""), null)
        // A 401 on a subresource (mainFrame = false) must not bring up the basic auth dialog.
        client.onReceivedHttpError(app.webView, webRequest(server.origin, mainFrame = false), unauthorized)
        app.idle()
        assertFalse(app.dialog(R.string.BasicAuthDialog_Title)?.isShowing == true)
        // A 401 on the main frame opens the dialog. Answering it stores the new pair and reloads
        // the page exactly once.
        client.onReceivedHttpError(app.webView, webRequest(server.origin), unauthorized)
        app.answerDialog("gate", "opened", title = R.string.BasicAuthDialog_Title)
        idleUntil { shadowOf(app.webView).reloadInvocations == 1 }
        // Once the reset is done, the next challenge is answered with the new pair again instead
        // of being cancelled.
        answers.clear()
        client.onReceivedHttpAuthRequest(app.webView, handler, "localhost", "stand-in")
        assertEquals(listOf("gate:opened"), answers)
    }

    @Test
    fun clientCertificateOfTheEasySettingAnswersTheOwnDomainOnly() {
        // The easy-setting file holds the server origin, the user and a PKCS#12 bundle protected
        // by "cert-pw", and it is opened as a VIEW intent with the app's setting MIME type.
        val file = TestFiles.easySetting(server.origin, "alice", TestFiles.pkcs12Base64("cert-pw"))
        val app = AppDriver(Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), "application/cybozu-setting"))
        app.waitFor(R.id.importCertificateFragment)
        app.type(R.id.import_certificate_password, "cert-pw")
        app.click(R.id.import_certificate_next_button)
        app.logIn("alice", "pw")
        app.waitFor(R.id.browserFragment)
        val answers = mutableListOf<String>()
        // The request reports the given host. proceed records the subject name of the single
        // certificate in the chain; chain!! and single() fail the test if the chain is null or
        // holds more or fewer than one certificate.
        fun request(host: String) = object : ClientCertRequest() {
            override fun getHost() = host
            override fun getPort() = 443
            override fun getKeyTypes() = null
            override fun getPrincipals() = null
            override fun proceed(key: PrivateKey?, chain: Array<out X509Certificate>?) { answers += chain!!.single().subjectX500Principal.name }
            override fun ignore() { answers += "ignore" }
            override fun cancel() { answers += "cancel" }
        }
        val client = shadowOf(app.webView).webViewClient
        // The server's own host is answered with the imported certificate, "CN=tester".
        client.onReceivedClientCertRequest(app.webView, request("localhost"))
        app.follow("${server.origin}/k/#/app/1")
        // A request from any other host is cancelled, not ignored, as the expected list shows.
        client.onReceivedClientCertRequest(app.webView, request("elsewhere.example.com"))
        assertEquals(listOf("CN=tester", "cancel"), answers)
    }

    @Test
    fun fileChooserReturnsThePickedFileOrTheTakenPhoto() {
        val app = AppDriver().apply { signIn(server, "alice", "pw") }
        // With camera permission granted, the chooser can add a camera intent alongside the
        // document picker.
        shadowOf(app.activity.application).grantPermissions(Manifest.permission.CAMERA)
        val chrome = shadowOf(app.webView).webChromeClient
        val params = object : WebChromeClient.FileChooserParams() {
            override fun getMode() = MODE_OPEN
            override fun getAcceptTypes() = arrayOf("*/*")
            override fun isCaptureEnabled() = false
            override fun getTitle() = null
            override fun getFilenameHint() = null
            override fun createIntent() = Intent()
        }
        val chosen = mutableListOf<List<Uri>>()
        // Opens the chooser and checks that it wraps ACTION_OPEN_DOCUMENT with exactly one initial
        // intent, the camera. It then delivers result and returns the camera's output URI.
        fun choose(result: Intent?): Uri {
            assertTrue(chrome.onShowFileChooser(app.webView, { chosen += it.toList() }, params))
            // One chooser at a time
            assertFalse(chrome.onShowFileChooser(app.webView, { }, params))
            idleUntil { shadowOf(app.activity).peekNextStartedActivity() != null }
            val chooser = shadowOf(app.activity).nextStartedActivity
            @Suppress("DEPRECATION")
            assertEquals(Intent.ACTION_OPEN_DOCUMENT, chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)?.action)
            @Suppress("DEPRECATION")
            val camera = chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)!!.single() as Intent
            // RESULT_OK with a data URI stands for a picked document. Null data stands for a taken
            // photo, in which case the app returns the camera's output URI to the page.
            shadowOf(app.activity).receiveResult(chooser, Activity.RESULT_OK, result)
            app.idle()
            @Suppress("DEPRECATION")
            return camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)!!
        }

        choose(Intent().setData(Uri.parse("content://documents/picked")))
        val photo = choose(null)
        // The photo URI belongs to the app's own content provider authority.
        assertEquals("com.cybozu.kintone.mobile.provider", photo.authority)
        assertEquals(listOf(listOf(Uri.parse("content://documents/picked")), listOf(photo)), chosen)
    }

    @Test
    fun cameraAndMicrophoneAreOfferedToTheOwnDomainOnlyAndLocationWhileItIsOn() {
        val app = AppDriver().apply { signIn(server, "alice", "pw") }
        // All permissions are granted at the OS level, so only the app's origin and location
        // checks decide the answers.
        shadowOf(app.activity.application).grantPermissions(
            Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.MODIFY_AUDIO_SETTINGS,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION
        )
        val chrome = shadowOf(app.webView).webChromeClient
        // Sends a video and audio capture request from origin and waits until the app has either
        // granted or denied it.
        fun ask(origin: String): String {
            var answer = ""
            chrome.onPermissionRequest(object : PermissionRequest() {
                override fun getOrigin() = Uri.parse(origin)
                override fun getResources() = arrayOf(RESOURCE_VIDEO_CAPTURE, RESOURCE_AUDIO_CAPTURE)
                override fun grant(resources: Array<out String>) { answer = "granted" }
                override fun deny() { answer = "denied" }
            })
            idleUntil { answer.isNotEmpty() }
            return answer
        }
        assertEquals("denied", ask("https://elsewhere.example.com"))
        assertEquals("granted", ask(server.origin))

        val location = app.activity.getSystemService(LocationManager::class.java)
        val allowed = mutableListOf<Boolean>()
        // While location is on, the geolocation prompt is allowed; once it is off, the prompt is
        // refused.
        shadowOf(location).setLocationEnabled(true)
        chrome.onGeolocationPermissionsShowPrompt(server.origin) { _, allow, _ -> allowed += allow }
        idleUntil { allowed.isNotEmpty() }
        shadowOf(location).setLocationEnabled(false)
        chrome.onGeolocationPermissionsShowPrompt(server.origin) { _, allow, _ -> allowed += allow }
        // The refusal is asserted with no idle after the second prompt, so the app refuses while
        // location is off before returning from the callback.
        assertEquals(listOf(true, false), allowed)
    }
}
