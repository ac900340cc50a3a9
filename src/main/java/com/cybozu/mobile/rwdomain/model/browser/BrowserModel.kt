/*
 * Routes URLs requested from an embedded browser. startRequest sorts a URL by its scheme and
 * own-domain path checks into a BehaviorForURL, carries out that behavior's side effect, and tells
 * the caller whether the browser itself should load the URL. A login URL with a redirect starts an
 * automatic login. On success, cookies are synced and the redirect target is emitted on
 * loadRequested or opened as a download. On failure, the URL is emitted on urlAtAutoLoginFailure
 * and the error is sent to errorModel. Logout, whether from a /logout URL or from onForceLogout,
 * ends by opening the rw top page.
 */
package com.cybozu.mobile.rwdomain.model.browser

import com.cybozu.mobile.rwdomain.foundation.Navigator
import com.cybozu.mobile.rwdomain.platform.CookieSynchronizer
import com.cybozu.mobile.rwdomain.platform.URLRouter
import com.cybozu.mobile.slash.domain.compatibility.Builder
import com.cybozu.mobile.slash.domain.compatibility.CBMURL
import com.cybozu.mobile.slash.domain.compatibility.disposed
import com.cybozu.mobile.slash.domain.compatibility.DisposableModel
import com.cybozu.mobile.slash.domain.foundation.CBMError
import com.cybozu.mobile.slash.domain.foundation.SlashDomainError
import com.cybozu.mobile.slash.domain.model.general.ErrorModel
import com.cybozu.mobile.slash.domain.model.general.UserSessionModel
import com.cybozu.mobile.slash.domain.model.login.LoginModel
import com.cybozu.mobile.slash.domain.model.login.LogoutModel
import com.cybozu.mobile.slash.domain.model.login.PingModel
import com.cybozu.mobile.slash.domain.model.login.UpdateBasicCredentialModel

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.kotlin.subscribeBy
import io.reactivex.rxjava3.subjects.PublishSubject

/**
 * userSessionModel is not stored and is only read once, in init, to sync cookies for its
 * destination origin.
 */
public class BrowserModel(
    private val urlRouter: URLRouter,
    private val navigator: Navigator,
    private val loginModel: LoginModel,
    private val errorModel: ErrorModel,
    private val logoutModel: LogoutModel,
    private val pingModel: PingModel,
    private val cookieSynchronizer: CookieSynchronizer,
    private val builder: Builder,
    userSessionModel: UserSessionModel,
    private val updateBasicCredentialModel: UpdateBasicCredentialModel,
):DisposableModel{
    /**
     * Holds the login, logout and force-logout subscriptions, so dispose cancels any login or
     * logout still in flight.
     */
    override val disposeBag: CompositeDisposable = CompositeDisposable()

    /**
     * HANDLED means this model already acted on the URL. SHOULD_LOAD_BROWSER comes only from
     * LOAD_BROWSER. DO_NOTHING comes only from a missing or unsupported scheme.
     */
    public enum class StartRequestResult {
        HANDLED,
        SHOULD_LOAD_BROWSER,
        DO_NOTHING
    }

    /**
     * These are PublishSubjects, so a subscriber only receives values emitted after it subscribes.
     */
    private val loadRequestedSubject: PublishSubject<CBMURL> = PublishSubject.create()
    val loadRequested: Observable<CBMURL> = loadRequestedSubject
    private val urlAtAutoLoginFailureSubject: PublishSubject<CBMURL> = PublishSubject.create()
    val urlAtAutoLoginFailure: Observable<CBMURL> = urlAtAutoLoginFailureSubject
    private val onForceLogoutSubject: PublishSubject<Unit> = PublishSubject.create()
    /**
     * Exposed as an Observer so callers can push into it, and every Unit pushed triggers a full
     * logout.
     */
    val onForceLogout: Observer<Unit> = onForceLogoutSubject

    /**
     * Cookie sync is skipped when the builder cannot turn the destination origin into a CBMURL.
     */
    init {
        userSessionModel.destinationOrigin
            .let { builder.cbmUrl(it) }
            ?.let { cookieSynchronizer.synchronize(it) }
        onForceLogoutSubject.subscribe {
            logout()
        }.disposed(disposeBag)
    }

    /*
    * Decides and executes the behavior for the requested URL.
    * Return StartRequestResult about will start Request.
    * */
    public fun startRequest(url: CBMURL): StartRequestResult {
        // For example, an "ftp" URL, or a URL with no scheme, returns DO_NOTHING without any side
        // effect.
        val scheme = url.scheme?.let { SupportedScheme.from(it) } ?: return StartRequestResult.DO_NOTHING
        val behavior = decideBehavior(url = url, scheme = scheme)
        // The side effect runs before the result is returned, so it happens even if the caller
        // ignores the result.
        execute(behavior)

        return when (behavior) {
            is BehaviorForURL.LOGIN -> StartRequestResult.HANDLED
            is BehaviorForURL.LOGOUT -> StartRequestResult.HANDLED
            is BehaviorForURL.DEVICE_OPEN -> StartRequestResult.HANDLED
            is BehaviorForURL.ERROR -> StartRequestResult.HANDLED
            is BehaviorForURL.LOAD_BROWSER -> StartRequestResult.SHOULD_LOAD_BROWSER
            is BehaviorForURL.DOWNLOAD -> StartRequestResult.HANDLED
        }
    }

    private fun decideBehavior(url: CBMURL, scheme: SupportedScheme): BehaviorForURL {
        // An own-domain URL over plain HTTP, and every tel, mailto or skype URL, is opened on the
        // device instead.
        if (navigator.isOwnDomain(url) && scheme == SupportedScheme.HTTPS) {
            return decideBehaviorForOwnDomain(url)
        } else {
            return BehaviorForURL.DEVICE_OPEN(url)
        }
    }

    /**
     * The checks run in order and the first match wins. A login URL with a redirect is therefore
     * never treated as a download, and an own-domain path that matches nothing is opened on the
     * device.
     */
    private fun decideBehaviorForOwnDomain(url: CBMURL): BehaviorForURL {
        if (isNeedLogin(url)) return BehaviorForURL.LOGIN(url)
        if (isNeedLogout(url)) return BehaviorForURL.LOGOUT
        // ダウンロードの場合は、navigator で開く
        if (navigator.isDownloadDo(url)) return BehaviorForURL.DOWNLOAD(url)
        // URLがゲスト各種登録用URLの場合は、デバイスブラウザで開く
        if (navigator.isGuestRegister(url)) return BehaviorForURL.DEVICE_OPEN(url)
        if (navigator.kintoneContentPath(url) != null) return BehaviorForURL.LOAD_BROWSER

        // slash の設定関連ページ
        if (navigator.isSlashSettingsPath(url)) {
            return BehaviorForURL.LOAD_BROWSER
        }

        // slash のユーザ関連ページ
        if (navigator.isSlashUsersPath(url)) {
            return BehaviorForURL.LOAD_BROWSER
        }

        return BehaviorForURL.DEVICE_OPEN(url)
    }


    sealed class BehaviorForURL {
        public data class LOGIN(val url: CBMURL): BehaviorForURL()
        public object LOGOUT: BehaviorForURL()
        public data class DEVICE_OPEN(val url: CBMURL): BehaviorForURL()
        public data class ERROR(val error: Throwable): BehaviorForURL()
        public object LOAD_BROWSER: BehaviorForURL()
        public data class DOWNLOAD(val url: CBMURL): BehaviorForURL()
    }

    /**
     * LOAD_BROWSER falls into else and has no side effect here, because the caller does the
     * loading after seeing SHOULD_LOAD_BROWSER.
     */
    private fun execute(behavior: BehaviorForURL) {
        when (behavior) {
            is BehaviorForURL.LOGIN -> login(behavior.url)
            is BehaviorForURL.LOGOUT -> logout()
            is BehaviorForURL.DEVICE_OPEN -> urlRouter.open(behavior.url)
            is BehaviorForURL.ERROR -> errorModel.fire(behavior.error)
            is BehaviorForURL.DOWNLOAD -> navigator.open(behavior.url)
            else -> Unit
        }
    }

    private fun login(url: CBMURL) {
        val redirectUrl = getRedirectUrl(url)

        // The failure report uses the redirect target when there is one, and otherwise the login
        // URL itself.
        loginModel.login().subscribeBy(
            onError = { loginErrorHandling(redirectUrl ?: url, it) },
            onNext = {
                cookieSynchronizer.synchronize(url)
                url.scheme
                    ?.let { scheme -> SupportedScheme.from(scheme) }
                    ?.let { scheme ->
                        if (redirectUrl != null) {
                            // The redirect target is classified again, using the login URL's
                            // scheme. Only LOAD_BROWSER and DOWNLOAD lead to an action, and any
                            // other outcome, including another login, is ignored.
                            val behavior = decideBehavior(url = redirectUrl, scheme = scheme)

                            when (behavior) {
                                is BehaviorForURL.LOAD_BROWSER -> loadRequestedSubject.onNext(redirectUrl)
                                is BehaviorForURL.DOWNLOAD -> navigator.open(behavior.url)
                                else -> Unit
                            }
                        }
                    }
            }
        ).disposed(disposeBag)
    }

    // ログイン後の遷移先を取得する
    // redirect が無い場合はnullを返す
    private fun getRedirectUrl(url: CBMURL): CBMURL? {
        val redirect = url.queryValue("redirect") ?: ""
        if (redirect.isEmpty()) return null
        val fragment = if (!(url.fragment.isNullOrEmpty())) "#" + url.fragment else ""
        val redirectUrlString = redirect + fragment
        return builder.cbmUrl(redirectUrlString)
    }


    public fun isNeedLogin(url: CBMURL): Boolean {
        // The path must match exactly, so "/login/" is not a login path. A missing or empty
        // redirect also returns false.
        val isLoginPath = (url.path == "/login") || (url.path == "/k/guest/guest/login")
        if (!isLoginPath) return false
        val redirect = url.queryValue("redirect") ?: ""
        return redirect.isNotEmpty()
    }

    private fun loginErrorHandling(url: CBMURL, error: Throwable) {
        val domainError = SlashDomainError.LoginUnknownError(error)
        // The URL is emitted before the error fires, so subscribers already know the failed URL
        // when the error arrives.
        urlAtAutoLoginFailureSubject.onNext(url)
        errorModel.fire(CBMError.domain(domainError))
    }

    private fun isNeedLogout(url: CBMURL): Boolean {
        return url.path == "/logout"
    }

    private fun logout() {
        // doFinally runs after both success and error, so the top page opens either way. The empty
        // error handler keeps a failed logout from throwing.
        logoutModel.logout().doFinally {
            // The !! throws if the builder cannot parse this URL.
            builder.cbmUrl("rw://localhost/rw/toppage")!!.let {
                navigator.open(it)
            }
        }
        .subscribe({}, {})
        .disposed(disposeBag)
    }

    override fun dispose() {
        disposeBag.dispose()
    }

    private enum class SupportedScheme(public val rawValue: String) {
        HTTP("http"), HTTPS("https"), TEL("tel"), MAILTO("mailto"), SKYPE("skype");
        companion object {
            fun from(scheme: String): SupportedScheme? {
                // Matching is exact and case-sensitive, so "HTTPS" returns null.
                return values().filter { it.rawValue == scheme }.getOrNull(0)
            }
        }
    }
}
