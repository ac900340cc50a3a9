package com.cybozu.mobile.rw.jobs

import android.app.NotificationManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.test.core.app.ApplicationProvider
import com.cybozu.mobile.rw.R
import com.cybozu.mobile.rw.fabric.firebase.RWFirebaseMessagingService
import com.cybozu.mobile.rw.host.AppDriver
import com.cybozu.mobile.rw.host.AppTestRunner
import com.cybozu.mobile.rw.host.idleUntil
import com.cybozu.mobile.rw.legacyShared.fabric.di.SingletonComponentProvider
import com.cybozu.mobile.rw.view.browser.RWWebViewNativeInterface
import com.cybozu.mobile.stubs.server.ServiceServer
import com.google.firebase.messaging.RemoteMessage
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** The signed-in jobs: logout, pushes, deep links and App Links, against the server stand-in. */
@RunWith(AppTestRunner::class)
class BrowserJobsTest {
    /**
     * Started when the test instance is made, so it is listening before any AppDriver connects;
     * each test gets its own server.
     */
    private val server = ServiceServer(
        ServiceServer.Config(accounts = listOf(ServiceServer.Account("alice", "pw")), certificate = ServiceServer.certificateIn(AppTestRunner.STAND_IN_DIR))
    ).start()

    @After
    fun stop() = server.stop()

    /**
     * Enters the server's host in FQDN mode, logs in with the one account and waits for the
     * browser screen.
     */
    private fun signedIn(): AppDriver = AppDriver().apply { signIn(server, "alice", "pw") }

    /**
     * The data a push message carries: the id, a grouping key of group- plus the id, the domain,
     * and a notification path ending in the id.
     */
    private fun pushData(id: Long, domain: String) = mapOf(
        "id" to "$id", "grouping_key" to "group-$id", "domain" to domain, "url" to "/k/#/ntf/mention/$id",
        "sender.name" to "Bob", "body" to "Hello", "group.name" to "Sales"
    )

    /**
     * A getter, so each use asks the singleton afresh.
     */
    private val settings get() = SingletonComponentProvider.getInstance().settingRepository

    @Test
    fun browserScreenLoadsThePortalAndShowsTheToolbarOnlyOutsideTheMobileView() {
        val app = signedIn()
        val webView = app.webView
        // The browser opens the server's /k/m/ page with JavaScript and DOM storage on, a marker
        // in its user agent and the native interface registered under its name.
        idleUntil { shadowOf(webView).lastLoadedUrl == "${server.origin}/k/m/" }
        assertTrue(webView.settings.javaScriptEnabled && webView.settings.domStorageEnabled)
        assertTrue(webView.settings.userAgentString.contains("kintone_mobile"))
        assertTrue(shadowOf(webView).getJavascriptInterface("KintoneNativeAndroid") is RWWebViewNativeInterface)

        val toolbar = app.view<Toolbar>(R.id.browser_toolbar)
        // The answer to the meta-tag check decides the toolbar: shown outside the mobile view,
        // gone inside it.
        app.pageFinished(mobileView = false)
        assertEquals(View.VISIBLE, toolbar.visibility)
        app.pageFinished(mobileView = true)
        assertEquals(View.GONE, toolbar.visibility)
    }

    @Test
    fun firstMobilePageReplacesTheOldDeviceKeyWithTheNewToken() {
        // Puts an old token on both sides: saved as the current push token and registered on the
        // server as a device key.
        settings.save(settings.loadApplicationData().apply { currentPushToken = "old-token" })
        server.deviceKeys += "old-token"
        val app = signedIn()

        // A page outside the mobile view leaves the keys alone. The first mobile page removes the
        // old key and registers exactly one new key, which is then saved as the current token.
        app.pageFinished(mobileView = false)
        assertEquals(setOf("old-token"), server.deviceKeys)
        app.pageFinished(mobileView = true)
        idleUntil { "old-token" !in server.deviceKeys && server.deviceKeys.isNotEmpty() }
        val token = server.deviceKeys.single()
        idleUntil { settings.loadApplicationData().currentPushToken == token }
    }

    @Test
    fun logoutAfterConfirmationEndsOnTheSubdomainInput() {
        val app = signedIn()
        app.pageFinished(mobileView = true)
        idleUntil { server.deviceKeys.isNotEmpty() }
        // Logout is chosen from the toolbar menu and confirmed with the dialog's positive button.
        app.view<Toolbar>(R.id.browser_toolbar).menu.performIdentifierAction(R.id.browser_toolbar_menu_logout, 0)
        app.idle()
        app.answerDialog(button = DialogInterface.BUTTON_POSITIVE)
        app.waitFor(R.id.subdomainInputFragment)

        // The server sees exactly one logout, the device key goes away, and no connection setting
        // remains under the current id.
        assertEquals(1, server.logouts.size)
        idleUntil { server.deviceKeys.isEmpty() }
        assertNull(settings.loadConnectionSetting(settings.loadApplicationData().connectionSettingId))
    }

    @Test
    fun pushMessageIsShownOnTheAppChannel() {
        // The messaging service is built and created on its own, so a notification is posted
        // without any sign-in.
        val service = Robolectric.buildService(RWFirebaseMessagingService::class.java).create().get()
        service.onMessageReceived(RemoteMessage(pushData(7, "team.cybozu.com"), 1_000L))

        val manager = ApplicationProvider.getApplicationContext<Context>().getSystemService(NotificationManager::class.java)
        val notification = shadowOf(manager).allNotifications.single()
        // The notification uses the app's channel, with the group name as title and "sender: body"
        // as text.
        assertEquals("kintone-default", notification.channelId)
        assertEquals("Sales", shadowOf(notification).contentTitle)
        assertEquals("Bob: Hello", shadowOf(notification).contentText)
    }

    @Test
    fun tappedPushIsMarkedReadAndLoadedOnlyForTheOwnDomain() {
        val app = signedIn()
        val service = Robolectric.buildService(RWFirebaseMessagingService::class.java).create().get()
        // Two pushes, one for another domain and one for the server's own host, with different
        // sent times.
        service.onMessageReceived(RemoteMessage(pushData(8, "other.cybozu.com"), 1_000L))
        service.onMessageReceived(RemoteMessage(pushData(9, server.host), 2_000L))
        val manager = ApplicationProvider.getApplicationContext<Context>().getSystemService(NotificationManager::class.java)
        // A payload that isn't JSON, or not a push's, is ignored
        listOf("{\"id\":", "[]").forEach { app.controller.newIntent(Intent().putExtra(RWFirebaseMessagingService.PAYLOAD_KEY, it)) }

        // Each notification is tapped by sending its content intent back to the activity. Only the
        // own-domain push is marked, by its grouping key group-9, and only its path loads in the
        // WebView.
        shadowOf(manager).allNotifications.forEach { notification ->
            val tap = shadowOf(notification.contentIntent).savedIntent
            app.controller.newIntent(Intent(tap))
            app.idle()
        }
        idleUntil { server.marks.isNotEmpty() && shadowOf(app.webView).lastLoadedUrl?.contains("/ntf/") == true }
        assertEquals(listOf("group-9"), server.marks.map { it.getString("groupKey") })
        assertEquals("${server.origin}/k/#/ntf/mention/9", shadowOf(app.webView).lastLoadedUrl)
    }

    @Test
    fun deepLinkOpensTheCheatConfigScreen() {
        // Launched by a deep link instead of from the launcher, and without signing in.
        val app = AppDriver(Intent(Intent.ACTION_VIEW, Uri.parse("rw://localhost/rw/config")))
        app.waitFor(R.id.cheatConfigFragment)
        val fragment = app.fragment as androidx.preference.PreferenceFragmentCompat
        // The screen's commit-hash preference shows the expected summary.
        assertEquals("178eac2", fragment.findPreference<androidx.preference.Preference>("CHEAT_CONFIG.gitCommitHash")?.summary)
    }

    @Test
    fun rwDeepLinksOpenTheirScreens() {
        val app = signedIn()
        // Sends an rw deep link to the running activity and waits for the given destination.
        fun open(path: String, destination: Int) {
            app.controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("rw://localhost$path")))
            app.waitFor(destination)
        }
        // Going back and forth shows that each link reaches its screen from the other one.
        open("/rw/initialsetup", R.id.subdomainInputFragment)
        open("/rw/browser", R.id.browserFragment)
        open("/rw/initialsetup", R.id.subdomainInputFragment)
        // The top page goes to the browser while a connection is saved
        open("/rw/toppage", R.id.browserFragment)
    }

    @Test
    fun appLinkWithoutSavedConnectionIsDropped() {
        // An https App Link at launch with no saved connection leaves the app on domain input and
        // starts no other activity.
        val app = AppDriver(Intent(Intent.ACTION_VIEW, Uri.parse("https://team.cybozu.com/k/m/")))
        app.waitFor(R.id.subdomainInputFragment)
        assertNull(shadowOf(app.activity).nextStartedActivity)
    }

    @Test
    fun appLinkOfTheOwnDomainLoadsInTheBrowserOrPreviewAndAnotherGoesOut() {
        val app = signedIn()
        // A link on the own origin loads in the existing WebView.
        app.controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("${server.origin}/k/#/space/1")))
        idleUntil { shadowOf(app.webView).lastLoadedUrl == "${server.origin}/k/#/space/1" }

        // A link to another host leaves the app as an ACTION_VIEW intent carrying the same URL.
        app.controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("https://elsewhere.example.com/page")))
        app.idle()
        val out = shadowOf(app.activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, out.action)
        assertEquals("https://elsewhere.example.com/page", out.dataString)

        // A download link on the own origin opens the file preview screen instead of the WebView.
        app.controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("${server.origin}/k/api/record/download.do/-/a.png?app=1")))
        app.waitFor(R.id.filePreviewFragment)
    }
}
