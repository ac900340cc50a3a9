package com.cybozu.mobile.rw.jobs

import android.app.NotificationManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.webkit.WebView
import android.widget.FrameLayout
import androidx.appcompat.widget.Toolbar
import androidx.test.core.app.ApplicationProvider
import com.cybozu.mobile.rw.R
import com.cybozu.mobile.rw.fabric.firebase.RWFirebaseMessagingService
import com.cybozu.mobile.rw.host.AppDriver
import com.cybozu.mobile.rw.host.AppTestRunner
import com.cybozu.mobile.rw.host.idleUntil
import com.cybozu.mobile.rw.legacyShared.fabric.di.SingletonComponentProvider
import com.cybozu.mobile.stubs.server.ServiceServer
import com.google.firebase.messaging.RemoteMessage
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** The signed-in jobs: logout, pushes, deep links and App Links, against the server stand-in. */
@RunWith(AppTestRunner::class)
class BrowserJobsTest {
    private val server = ServiceServer(
        ServiceServer.Config(accounts = listOf(ServiceServer.Account("alice", "pw")), certificate = ServiceServer.certificateIn(AppTestRunner.STAND_IN_DIR))
    ).start()

    @After
    fun stop() = server.stop()

    private fun signedIn(): AppDriver = AppDriver().apply { signIn(server, "alice", "pw") }

    private fun AppDriver.webView(): WebView = view<FrameLayout>(R.id.browser_webview_container).getChildAt(0) as WebView

    private fun pushData(id: Long, domain: String) = mapOf(
        "id" to "$id", "grouping_key" to "group-$id", "domain" to domain, "url" to "/k/#/ntf/mention/$id",
        "sender.name" to "Bob", "body" to "Hello", "group.name" to "Sales"
    )

    @Test
    fun logoutAfterConfirmationEndsOnTheSubdomainInput() {
        val app = signedIn()
        app.view<Toolbar>(R.id.browser_toolbar).menu.performIdentifierAction(R.id.browser_toolbar_menu_logout, 0)
        app.idle()
        app.answerDialog(button = DialogInterface.BUTTON_POSITIVE)
        app.waitFor(R.id.subdomainInputFragment)

        assertEquals(1, server.logouts.size)
        val settings = SingletonComponentProvider.getInstance().settingRepository
        assertNull(settings.loadConnectionSetting(settings.loadApplicationData().connectionSettingId))
    }

    @Test
    fun pushMessageIsShownOnTheAppChannel() {
        val service = Robolectric.buildService(RWFirebaseMessagingService::class.java).create().get()
        service.onMessageReceived(RemoteMessage(pushData(7, "team.cybozu.com"), 1_000L))

        val manager = ApplicationProvider.getApplicationContext<Context>().getSystemService(NotificationManager::class.java)
        val notification = shadowOf(manager).allNotifications.single()
        assertEquals("kintone-default", notification.channelId)
        assertEquals("Sales", shadowOf(notification).contentTitle)
        assertEquals("Bob: Hello", shadowOf(notification).contentText)
    }

    @Test
    fun tappedPushIsMarkedReadAndLoadedOnlyForTheOwnDomain() {
        val app = signedIn()
        val service = Robolectric.buildService(RWFirebaseMessagingService::class.java).create().get()
        service.onMessageReceived(RemoteMessage(pushData(8, "other.cybozu.com"), 1_000L))
        service.onMessageReceived(RemoteMessage(pushData(9, server.host), 2_000L))
        val manager = ApplicationProvider.getApplicationContext<Context>().getSystemService(NotificationManager::class.java)

        shadowOf(manager).allNotifications.forEach { notification ->
            val tap = shadowOf(notification.contentIntent).savedIntent
            app.controller.newIntent(Intent(tap))
            app.idle()
        }
        idleUntil { server.marks.isNotEmpty() && shadowOf(app.webView()).lastLoadedUrl?.contains("/ntf/") == true }
        assertEquals(listOf("group-9"), server.marks.map { it.getString("groupKey") })
        assertEquals("${server.origin}/k/#/ntf/mention/9", shadowOf(app.webView()).lastLoadedUrl)
    }

    @Test
    fun deepLinkOpensTheCheatConfigScreen() {
        val app = AppDriver(Intent(Intent.ACTION_VIEW, Uri.parse("rw://localhost/rw/config")))
        app.waitFor(R.id.cheatConfigFragment)
        val fragment = app.fragment as androidx.preference.PreferenceFragmentCompat
        assertEquals("178eac2", fragment.findPreference<androidx.preference.Preference>("CHEAT_CONFIG.gitCommitHash")?.summary)
    }

    @Test
    fun appLinkWithoutSavedConnectionIsDropped() {
        val app = AppDriver(Intent(Intent.ACTION_VIEW, Uri.parse("https://team.cybozu.com/k/m/")))
        app.waitFor(R.id.subdomainInputFragment)
        assertNull(shadowOf(app.activity).nextStartedActivity)
    }

    @Test
    fun appLinkOfTheOwnDomainLoadsInTheBrowserAndAnotherGoesOut() {
        val app = signedIn()
        app.controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("${server.origin}/k/#/space/1")))
        idleUntil { shadowOf(app.webView()).lastLoadedUrl == "${server.origin}/k/#/space/1" }

        app.controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("https://elsewhere.example.com/page")))
        app.idle()
        val out = shadowOf(app.activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, out.action)
        assertEquals("https://elsewhere.example.com/page", out.dataString)
    }
}
