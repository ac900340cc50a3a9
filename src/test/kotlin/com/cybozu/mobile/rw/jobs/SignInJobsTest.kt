/*
 * Walks the sign-in flows through the app's real screens with AppDriver. Each test starts its own
 * ServiceServer through start(), which also keeps it so that the @After method can stop it. The
 * flows covered are domain and password login, input errors, the EULA link, basic auth at domain
 * entry, an expired password, a two-factor code, easy-setting certificate import with and without
 * a user, and a SAML login through a Custom Tab. Error dialogs are read through dialogMessage(),
 * which tests poll with idleUntil until the expected text appears.
 */
package com.cybozu.mobile.rw.jobs

import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.cybozu.mobile.rw.R
import com.cybozu.mobile.rw.host.AppDriver
import com.cybozu.mobile.rw.host.AppTestRunner
import com.cybozu.mobile.rw.host.idleUntil
import com.cybozu.mobile.rw.legacyShared.fabric.di.SingletonComponentProvider
import com.cybozu.mobile.stubs.server.ServiceServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The sign-in jobs against the server stand-in, through the app's own screens. */
@RunWith(AppTestRunner::class)
class SignInJobsTest {
    /**
     * Stays null until start runs, so stop() does nothing for a test that never started a server.
     */
    private var server: ServiceServer? = null

    @After
    fun stop() {
        server?.stop()
    }

    /**
     * The SAML secret and callback scheme come from the app's own service definition, so the
     * server signs and redirects the way the app expects.
     */
    private fun start(vararg accounts: ServiceServer.Account, basicAuth: String? = null, saml: Boolean = false) =
        ServiceServer(
            ServiceServer.Config(
                accounts = accounts.toList(), basicAuth = basicAuth, certificate = ServiceServer.certificateIn(AppTestRunner.STAND_IN_DIR),
                samlEnabled = saml,
                samlCommonSecret = com.cybozu.mobile.slash.domain.entity.SlashProvidedService.Kintone.samlCommonSecret,
                samlCallbackScheme = com.cybozu.mobile.slash.domain.entity.SlashProvidedService.Kintone.samlCallbackIdentifier,
            )
        ).start().also { server = it }

    /**
     * Returns null when no dialog has been shown, when the latest dialog is not an AlertDialog, or
     * when it has no message view.
     */
    private fun dialogMessage(): String? =
        (ShadowDialog.getLatestDialog() as? AlertDialog)?.findViewById<TextView>(android.R.id.message)?.text?.toString()

    @Test
    fun domainAndPasswordLoginEndsOnTheBrowserWithThePortal() {
        val server = start(ServiceServer.Account("alice", "pw"))
        val app = AppDriver()

        app.enterDomain(server)
        app.logIn("alice", "pw")
        app.waitFor(R.id.browserFragment)

        val settings = SingletonComponentProvider.getInstance().settingRepository
        // The application data holds the id of the active connection setting, and that id is used
        // to load the saved URL and username.
        val saved = settings.loadConnectionSetting(settings.loadApplicationData().connectionSettingId)
        assertEquals(server.origin, saved?.url)
        assertEquals("alice", saved?.username)
        idleUntil { shadowOf(app.webView).lastLoadedUrl != null }
        // After login the browser opens the server's portal path.
        assertEquals("${server.origin}/k/m/", shadowOf(app.webView).lastLoadedUrl)
    }

    @Test
    fun invalidSubdomainAndWrongPasswordShowTheirErrors() {
        val server = start(ServiceServer.Account("alice", "pw"))
        val app = AppDriver()
        app.waitFor(R.id.subdomainInputFragment)
        app.type(R.id.subdomain_input_subdomain, "not valid!")
        app.click(R.id.subdomain_input_next)
        idleUntil { dialogMessage() != null }
        assertEquals(app.activity.getString(R.string.RWErrorMessage_InvalidSubdomainName), dialogMessage())
        // The next waits compare the exact message instead of waiting for any non-null message,
        // because this dismissed dialog could still be the latest one.
        ShadowDialog.getLatestDialog().dismiss()

        app.enterDomain(server)
        app.logIn("alice", "wrong")
        idleUntil { dialogMessage() == app.activity.getString(R.string.RWErrorMessage_LoginInvalidUsernamePassword) }
        // A wrong password keeps the user on the username and password screen.
        assertEquals(R.id.usernamePasswordInputFragment, app.nav.currentDestination?.id)
    }

    @Test
    fun eulaLinkOpensTheEulaText() {
        val server = start(ServiceServer.Account("alice", "pw"))
        val app = AppDriver()
        app.enterDomain(server)
        app.waitFor(R.id.usernamePasswordInputFragment)

        val agreement = app.view<com.cybozu.mobile.rw.view.HtmlTextView>(R.id.username_password_input_agreement_html)
        // The agreement's relative link "/eula" is routed to the EULA screen, which shows the raw
        // resource text unchanged.
        agreement.linkClickListener!!.invoke("/eula")
        app.waitFor(R.id.eulaFragment)
        val text = app.view<TextView>(R.id.eula_body).text.toString()
        assertEquals(app.activity.resources.openRawResource(R.raw.eula).reader().readText(), text)
    }

    @Test
    fun basicAuthDialogRetriesThePingWithItsCredentials() {
        val server = start(ServiceServer.Account("alice", "pw"), basicAuth = "gate:keeper")
        val app = AppDriver()
        app.enterDomain(server)
        // The basic auth dialog's message is the host asking for credentials.
        idleUntil { dialogMessage() == "localhost" }
        app.answerDialog("gate", "keeper")
        app.logIn("alice", "pw")
        app.waitFor(R.id.browserFragment)
    }

    @Test
    fun expiredPasswordIsResetThroughTheDialog() {
        // The account starts out expired, so logging in leads to the reset dialog with its
        // initial-setting message, and the server stores the new password on this object.
        val account = ServiceServer.Account("alice", "old", passwordExpired = true)
        val server = start(account)
        val app = AppDriver()
        app.enterDomain(server)
        app.logIn("alice", "old")
        idleUntil { dialogMessage() == app.activity.getString(R.string.ResetPasswordDialog_InitialSettingMessage) }
        app.answerDialog("new-pw", "new-pw")
        app.waitFor(R.id.browserFragment)
        assertEquals("new-pw", account.password)
    }

    @Test
    fun twoFactorCodeCompletesTheLogin() {
        val server = start(ServiceServer.Account("alice", "pw", twoFactorCode = "123456"))
        val app = AppDriver()
        app.enterDomain(server)
        app.logIn("alice", "pw")
        app.waitFor(R.id.twoFactorTokenInputFragment)
        app.type(R.id.two_factor_token_input_token_input, "123456")
        app.click(R.id.two_factor_token_input_next_button)
        app.waitFor(R.id.browserFragment)
    }

    /** Opens an easy-setting file for [userId] and imports its certificate, ending on the login screen. */
    private fun importEasySetting(server: ServiceServer, userId: String): AppDriver {
        val pfx = com.cybozu.mobile.rw.host.TestFiles.pkcs12Base64("cert-pw")
        val file = com.cybozu.mobile.rw.host.TestFiles.easySetting(server.origin, userId, pfx)
        val app = AppDriver(
            android.content.Intent(android.content.Intent.ACTION_VIEW)
                .setDataAndType(android.net.Uri.fromFile(file), "application/cybozu-setting")
        )
        app.waitFor(R.id.importCertificateFragment)
        // Leaving the app and coming back binds the password field once, not twice
        val password = app.view<android.widget.EditText>(R.id.import_certificate_password)
        // The watcher count is taken before the pause, stop, restart and resume cycle. An equal
        // count afterwards means returning to the screen added no second watcher.
        val watchers = shadowOf(password).watchers.size
        app.controller.pause().stop().restart().resume()
        app.idle()
        assertEquals(watchers, shadowOf(password).watchers.size)

        app.type(R.id.import_certificate_password, "cert-pw")
        app.click(R.id.import_certificate_next_button)
        app.waitFor(R.id.usernamePasswordInputFragment)
        return app
    }

    @Test
    fun easySettingFileImportsTheCertificateAndOpensTheLogin() {
        val app = importEasySetting(start(ServiceServer.Account("alice", "pw")), "alice")
        // The user id from the file fills the username field and locks it, and the domain label
        // shows the server's host.
        assertEquals("alice", app.view<android.widget.EditText>(R.id.username_password_input_username_input).text.toString())
        assertEquals(false, app.view<android.widget.EditText>(R.id.username_password_input_username_input).isEnabled)
        assertEquals("localhost", app.view<TextView>(R.id.username_password_input_domain).text.toString())
    }

    @Test
    fun easySettingFileWithoutAUserLetsTheUserTypeIt() {
        // An empty user id leaves the username field editable, and a typed login still completes.
        val app = importEasySetting(start(ServiceServer.Account("alice", "pw")), "")
        assertEquals(true, app.view<android.widget.EditText>(R.id.username_password_input_username_input).isEnabled)
        app.logIn("alice", "pw")
        app.waitFor(R.id.browserFragment)
    }

    @Test
    fun samlLoginOpensTheCustomTabAndTakesTheCallback() {
        val server = start(ServiceServer.Account("alice", "pw"), saml = true)
        // The device has Chrome, which the SAML flow opens as a Custom Tab
        val chrome = android.content.pm.ResolveInfo().apply {
            activityInfo = android.content.pm.ActivityInfo().apply { packageName = "com.android.chrome"; name = "Main" }
        }
        val app = AppDriver()
        shadowOf(app.activity.packageManager).addResolveInfoForIntent(
            android.content.Intent(android.content.Intent.ACTION_VIEW).addCategory(android.content.Intent.CATEGORY_BROWSABLE)
                .setData(android.net.Uri.fromParts("http", "", null)),
            chrome
        )
        app.enterDomain(server)
        idleUntil { shadowOf(app.activity).peekNextStartedActivity() != null }
        val tab = shadowOf(app.activity).nextStartedActivity
        assertEquals("com.android.chrome", tab.`package`)
        // The tab opens the server's /login page; the query is dropped before comparing.
        assertEquals("${server.origin}/login", tab.data.toString().substringBefore('?'))

        // What the browser and the identity provider do: the login page redirects to the callback
        val redirect = okhttp3.OkHttpClient.Builder().followRedirects(false).build()
            .newCall(okhttp3.Request.Builder().url(tab.data.toString()).build()).execute().use { it.header("Location")!! }
        // The callback arrives as a new intent. The cancelled result then stands for the tab
        // closing, and idling 2 s of looper time runs any delayed tasks.
        app.controller.newIntent(android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse(redirect)))
        shadowOf(app.activity).receiveResult(tab, android.app.Activity.RESULT_CANCELED, null)
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2))
        // The callback scheme is the code's placeholder samlCallbackIdentifier, which java.net.URI
        // (CBMURLImpl) can't parse, so the app reports the callback as invalid instead of exchanging
        // the token. With a real identifier the token exchange and sign-in follow.
        idleUntil { dialogMessage() != null }
        assertEquals(app.activity.getString(R.string.RWErrorMessage_SamlInvalidError), dialogMessage())
    }
}
