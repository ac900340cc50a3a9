/*
 * Exercises the domain rules behind sign-in, browsing and pushes by building the domain's own
 * models from the singleton and user components and feeding their subjects directly. The models
 * hand work to the main looper, which runs only when idle() drains it, so each test feeds inputs,
 * idles and then reads its TestObservers. Server answers come from RecordingPing, which returns
 * one fixed Observable and logs each URL it is asked about, or from an inline
 * NotificationRepository that logs the ids it marks. The checks cover subdomain validation and
 * normalisation, region defaults, the mapping of ping and login errors, domain comparison, the
 * clipboard, Base64URL encoding, browser routing and push filtering.
 */
package com.cybozu.mobile.rw.domain

import android.os.Looper
import com.cybozu.mobile.rw.domainimpl.entity.KintonePushPayloadImpl
import com.cybozu.mobile.rw.fabric.di.BrowserComponentImpl
import com.cybozu.mobile.rw.host.AppTestRunner
import com.cybozu.mobile.rw.legacyShared.fabric.di.SingletonComponentProvider
import com.cybozu.mobile.rw.legacyShared.fabric.di.UserSingletonComponentManagerProvider
import com.cybozu.mobile.rwdomain.model.browser.BrowserModel.StartRequestResult
import com.cybozu.mobile.rwdomain.model.pushnotification.PushNotificationModel
import com.cybozu.mobile.rwdomain.repository.NotificationRepository
import com.cybozu.mobile.slash.android.domainimpl.compatibility.CBMURLImpl
import com.cybozu.mobile.slash.android.util.extension.base64UrlEncodedString
import com.cybozu.mobile.slash.domain.compatibility.CBMURL
import com.cybozu.mobile.slash.domain.compatibility.None
import com.cybozu.mobile.slash.domain.entity.LoginRequestType
import com.cybozu.mobile.slash.domain.foundation.CBMError
import com.cybozu.mobile.slash.domain.foundation.CBMNetworkError
import com.cybozu.mobile.slash.domain.foundation.SlashDomainError
import com.cybozu.mobile.slash.domain.model.login.PingModel
import com.cybozu.mobile.slash.domain.model.login.SubdomainInputModel
import com.cybozu.mobile.slash.domain.model.login.SubdomainInputViewModel
import com.cybozu.mobile.slash.domain.repository.PingRepository
import com.cybozu.mobile.slash.domain.repository.UseSaml
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

/** The rules that the sign-in, browser and push jobs rest on, through the domain's own classes. */
@RunWith(AppTestRunner::class)
class DomainRulesTest {
    /**
     * The app-wide component; its errorModel, urlRouter and pushNotificationPlatformModel are
     * observed here as well as used.
     */
    private val singleton = SingletonComponentProvider.getInstance()

    /**
     * Fails at once with a NullPointerException when CBMURLImpl.create rejects the string.
     */
    private fun url(string: String): CBMURL = CBMURLImpl.create(string)!!

    /**
     * Runs every task queued on the main looper.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** The server's part, as the app's PingRepositoryImpl would report it: it records the URL. */
    private class RecordingPing(private val answer: Observable<UseSaml>) : PingRepository {
        // Every URL passed to status, in call order; the same answer is returned each time.
        val urls = mutableListOf<String>()
        override fun status(url: String, basicAuth: PingRepository.BasicAuth?): Observable<UseSaml> {
            urls += url
            return answer
        }
    }

    /**
     * Builds the view model over the given ping, with every other collaborator taken from the
     * singleton.
     */
    private fun subdomainInput(ping: PingRepository): SubdomainInputViewModel =
        SubdomainInputViewModel(
            SubdomainInputModel(PingModel(ping), singleton.appState, singleton.errorModel, singleton.builder, singleton.device),
            singleton.device
        )

    @Test
    fun subdomainInputValidatesNormalisesAndPingsTheOrigin() {
        // Robolectric's default locale is en_US, so the default domain is kintone.com
        val ping = RecordingPing(Observable.just(UseSaml(false)))
        // Subscribed before any input, so the first error is caught.
        val errors = singleton.errorModel.error.test()
        val viewModel = subdomainInput(ping)
        val success = viewModel.success.test()

        // In subdomain mode, input with a dot is rejected: exactly one InvalidSubDomainName error
        // is emitted and no ping is made.
        viewModel.inputSubdomain.onNext("foo.example")
        viewModel.onNext.onNext(None)
        idle()
        assertEquals(CBMError.domain(SlashDomainError.InvalidSubDomainName), errors.values().single())
        assertTrue(ping.urls.isEmpty())

        viewModel.inputSubdomain.onNext(" Team-1 ")
        viewModel.onNext.onNext(None)
        viewModel.inputIsFQDN.onNext(true)
        viewModel.inputSubdomain.onNext("Kintone.Example.org:8443")
        viewModel.onNext.onNext(None)
        idle()
        assertEquals(listOf("https://team-1.kintone.com", "https://kintone.example.org:8443"), ping.urls)
        // Each successful ping emits a success whose urlString is the URL that was pinged, in the
        // same order.
        assertEquals(ping.urls, success.values().map { it.urlString })
    }

    @Test
    fun defaultDomainFollowsTheRegion() {
        val ping = RecordingPing(Observable.empty())
        // The process-wide default locale is restored in finally, so later tests keep en_US even
        // when an assertion fails.
        val default = Locale.getDefault()
        try {
            // A new view model is built after each locale is set, and its domain must be the
            // suffix paired with that locale.
            mapOf(Locale.US to ".kintone.com", Locale.CHINA to ".cybozu.cn", Locale.JAPAN to ".cybozu.com")
                .forEach { (locale, domain) ->
                    Locale.setDefault(locale)
                    assertEquals(domain, subdomainInput(ping).domain)
                }
        } finally {
            Locale.setDefault(default)
        }
    }

    @Test
    fun pingErrorsMapByStatusAndBasicAuthIsAskedFor() {
        val model = PingModel(RecordingPing(Observable.empty()))
        // A 404 becomes PingSubdomainNotFound and InvalidResponse becomes PingNetworkError; an
        // exception that isn't a CBMError becomes PingUnknownError.
        assertEquals(CBMError.domain(SlashDomainError.PingSubdomainNotFound), model.convertToCBMDomainError(CBMError.network(CBMNetworkError.HTTP(404))))
        assertEquals(CBMError.domain(SlashDomainError.PingNetworkError), model.convertToCBMDomainError(CBMError.network(CBMNetworkError.InvalidResponse)))
        assertEquals(CBMError.domain(SlashDomainError.PingUnknownError), model.convertToCBMDomainError(IllegalStateException()))

        // A ping failing with HTTP 401 doesn't surface as an error. It asks for basic auth,
        // emitting the host without a scheme, e.g. team becomes team plus the default domain.
        val viewModel = subdomainInput(RecordingPing(Observable.error(CBMError.network(CBMNetworkError.HTTP(401)))))
        val asked = viewModel.basicAuthRequired.test()
        viewModel.inputSubdomain.onNext("team")
        viewModel.onNext.onNext(None)
        idle()
        assertEquals(listOf("team.kintone.com"), asked.values())
    }

    @Test
    fun loginRecoveryFollowsTheServerErrorCode() {
        // The recovery model and the three request models below all come from this one user
        // component.
        val user = UserSingletonComponentManagerProvider.getInstance().new("https://team.cybozu.com", false)
        val recovery = user.loginRecoveryModel
        // Subscribed before recover is called, so every request is counted.
        val modify = user.modifyUsernamePasswordModel.updateRequested.test()
        val reset = user.resetPasswordModel.passwordResetRequested.test()
        val twoFactor = user.twoFactorAuthModel.twoFactorAuthRequested.test()
        fun apiError(code: String) = CBMError.network(CBMNetworkError.API(code, "message"))

        // The recover calls are subscribed but never awaited; only the requests they trigger are
        // counted. The four recognised codes give four requests: one to change the username and
        // password, one to reset the password and two for two-factor authentication.
        recovery.recover(LoginRequestType.UsernamePassword, apiError("CB_VA01")).test()
        recovery.recover(LoginRequestType.UsernamePassword, apiError("CB_PE01")).test()
        recovery.recover(LoginRequestType.UsernamePassword, apiError("CB_TW01")).test()
        recovery.recover(LoginRequestType.TwoFactorToken, apiError("CB_TO01")).test()
        assertEquals(1, modify.values().size)
        assertEquals(1, reset.values().size)
        assertEquals(2, twoFactor.values().size)

        // These three cases end with the very API error they were given, so the caller sees the
        // server's code unchanged.
        recovery.recover(LoginRequestType.UsernamePassword, apiError("CB_US02")).test().assertError(apiError("CB_US02"))
        recovery.recover(LoginRequestType.UsernamePassword, apiError("UNKNOWN")).test().assertError(apiError("UNKNOWN"))
        recovery.recover(LoginRequestType.ResetPassword, apiError("SLASH_IL06")).test().assertError(apiError("SLASH_IL06"))
    }

    @Test
    fun dotcomUtilityTreatsTheSecureAccessHostAsTheSameDomain() {
        // A host with an extra s label, team.s plus the domain, counts as the same domain as team
        // plus the domain, and the path is ignored. Different subdomains differ, and URLs with no
        // host never match, even two identical ones.
        val dotcom = singleton.dotcomUtility
        assertTrue(dotcom.equalDomain(url("https://team.s.cybozu.com/k/"), url("https://team.cybozu.com")))
        assertFalse(dotcom.equalDomain(url("https://team.cybozu.com"), url("https://other.cybozu.com")))
        assertFalse(dotcom.equalDomain(url("mailto:someone@team.cybozu.com"), url("mailto:someone@team.cybozu.com")))
    }

    @Test
    fun clipboardWithoutTextReadsAsNull() {
        // A clip that holds only a URI and no text must make pasteBoardValue read as null rather
        // than the URI's string.
        val context = androidx.test.core.app.ApplicationProvider.getApplicationContext<android.content.Context>()
        context.getSystemService(android.content.ClipboardManager::class.java)
            .setPrimaryClip(android.content.ClipData.newRawUri("file", android.net.Uri.parse("content://files/1")))
        assertEquals(null, singleton.device.pasteBoardValue)
    }

    @Test
    fun samlChallengeIsBase64UrlWithoutPadding() {
        // One byte of value 1 is AQ== in standard Base64; the URL-safe form drops the padding,
        // leaving AQ.
        assertEquals("AQ", byteArrayOf(1).base64UrlEncodedString())
    }

    @Test
    fun browserModelRoutesRequestedUrls() {
        val user = UserSingletonComponentManagerProvider.getInstance().new("https://team.cybozu.com", false)
        // startRequest decides for each URL whether the WebView loads it, the app handles it
        // elsewhere or nothing happens.
        val browser = BrowserComponentImpl(user).browserViewModel
        val opened = singleton.urlRouter.requestUrl.test()

        // Only the page on the user's own origin loads in the browser. A download path on that
        // origin, another host, tel: and mailto: are handled, and an ftp URL is ignored.
        assertEquals(StartRequestResult.SHOULD_LOAD_BROWSER, browser.startRequest(url("https://team.cybozu.com/k/m/")))
        assertEquals(StartRequestResult.HANDLED, browser.startRequest(url("https://team.cybozu.com/k/api/record/download.do/-/a.png?app=1")))
        assertEquals(StartRequestResult.HANDLED, browser.startRequest(url("https://other.example.com/page")))
        assertEquals(StartRequestResult.HANDLED, browser.startRequest(url("tel:0123456789")))
        assertEquals(StartRequestResult.HANDLED, browser.startRequest(url("mailto:someone@example.com")))
        assertEquals(StartRequestResult.DO_NOTHING, browser.startRequest(url("ftp://team.cybozu.com/file")))
        // Handled URLs reach urlRouter.requestUrl, in request order, once the looper runs. The
        // same-origin download has its https scheme replaced by rw, while the others pass through
        // as they were.
        idle()
        assertEquals(
            listOf("rw://team.cybozu.com/k/api/record/download.do/-/a.png?app=1", "https://other.example.com/page", "tel:0123456789", "mailto:someone@example.com"),
            opened.values().map { it.toURLString() }
        )
    }

    @Test
    fun pushedItemOfAnotherDomainIsDropped() {
        val user = UserSingletonComponentManagerProvider.getInstance().new("https://team.cybozu.com", false)
        // The ids passed to mark, in order.
        val marked = mutableListOf<Long?>()
        val notifications = object : NotificationRepository {
            override fun mark(baseId: Long?, groupKey: String, read: Boolean): Single<Unit> {
                marked += baseId
                return Single.just(Unit)
            }
        }
        val model = PushNotificationModel(singleton.pushNotificationPlatformModel, notifications, user.navigator, singleton.builder)
        val received = model.receivedUrl.test()
        // Builds a payload for the given id and domain, with the id in its path, so id 2 gives
        // /k/#/ntf/2.
        fun payload(id: Long, domain: String) = KintonePushPayloadImpl(
            id, "group", domain, "/k/#/ntf/$id", id.toInt(), null, null, null, null, null, null, null, null
        )
        // Only the push for the user's own domain is marked and emitted, as https plus the domain
        // plus the payload's path. The other domain's push is neither marked nor emitted.
        singleton.pushNotificationPlatformModel.fire(payload(1, "other.cybozu.com"))
        singleton.pushNotificationPlatformModel.fire(payload(2, "team.cybozu.com"))
        idle()
        assertEquals(listOf(2L), marked)
        assertEquals(listOf("https://team.cybozu.com/k/#/ntf/2"), received.values().map { it.toURLString() })
    }
}
