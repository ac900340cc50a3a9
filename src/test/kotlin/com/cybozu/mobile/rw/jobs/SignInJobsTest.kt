package com.cybozu.mobile.rw.jobs

import android.webkit.WebView
import android.widget.FrameLayout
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
    private var server: ServiceServer? = null

    @After
    fun stop() {
        server?.stop()
    }

    private fun start(vararg accounts: ServiceServer.Account, basicAuth: String? = null) =
        ServiceServer(
            ServiceServer.Config(accounts = accounts.toList(), basicAuth = basicAuth, certificate = ServiceServer.certificateIn(AppTestRunner.STAND_IN_DIR))
        ).start().also { server = it }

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
        val saved = settings.loadConnectionSetting(settings.loadApplicationData().connectionSettingId)
        assertEquals(server.origin, saved?.url)
        assertEquals("alice", saved?.username)
        val webView = app.view<FrameLayout>(R.id.browser_webview_container).getChildAt(0) as WebView
        idleUntil { shadowOf(webView).lastLoadedUrl != null }
        assertEquals("${server.origin}/k/m/", shadowOf(webView).lastLoadedUrl)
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
        ShadowDialog.getLatestDialog().dismiss()

        app.enterDomain(server)
        app.logIn("alice", "wrong")
        idleUntil { dialogMessage() == app.activity.getString(R.string.RWErrorMessage_LoginInvalidUsernamePassword) }
        assertEquals(R.id.usernamePasswordInputFragment, app.nav.currentDestination?.id)
    }

    @Test
    fun eulaLinkOpensTheEulaText() {
        val server = start(ServiceServer.Account("alice", "pw"))
        val app = AppDriver()
        app.enterDomain(server)
        app.waitFor(R.id.usernamePasswordInputFragment)

        val agreement = app.view<com.cybozu.mobile.rw.view.HtmlTextView>(R.id.username_password_input_agreement_html)
        agreement.linkClickListener!!.invoke("/eula")
        app.waitFor(R.id.eulaFragment)
        val text = app.view<TextView>(R.id.eula_body).text.toString()
        assertEquals(app.activity.resources.openRawResource(R.raw.eula).reader().readText(), text)
    }
}
