/*
 * Hooks a WebView's navigation, authentication and page events into the app. Each link navigation
 * is offered to browserViewModel first, and the WebView loads it only when the result is
 * SHOULD_LOAD_BROWSER. Client-certificate and Basic-auth challenges share one counter. Stored
 * credentials are sent only to hosts the navigator treats as its own, and only on the first
 * challenge since the last navigation or credential update. Page start and finish, visited URLs
 * and HTTP errors are republished as RxJava streams for observers.
 */
package com.cybozu.mobile.rw.view.browser

import android.graphics.Bitmap
import android.webkit.ClientCertRequest
import android.webkit.HttpAuthHandler
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView

import androidx.webkit.WebViewClientCompat

import com.cybozu.mobile.rwdomain.foundation.Navigator
import com.cybozu.mobile.rwdomain.model.browser.BrowserModel
import com.cybozu.mobile.rwdomain.model.browser.BrowserViewModel
import com.cybozu.mobile.slash.android.domainimpl.compatibility.CBMURLImpl
import com.cybozu.mobile.slash.android.util.ClientCertificateUtil
import com.cybozu.mobile.slash.domain.compatibility.None
import com.cybozu.mobile.slash.domain.compatibility.Optional
import com.cybozu.mobile.slash.domain.compatibility.toOptional
import com.cybozu.mobile.slash.domain.compatibility.unwrap
import com.cybozu.mobile.slash.domain.entity.NetworkCredential

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.subjects.BehaviorSubject
import io.reactivex.rxjava3.subjects.PublishSubject

/**
 * networkCredential is read only during construction, to load the client identity and seed the
 * Basic-auth fields.
 */
class RWWebViewClient(
    networkCredential: NetworkCredential,
    private val browserViewModel: BrowserViewModel,
    private val navigator: Navigator
) : WebViewClientCompat() {

    enum class PageLoadState {
        Started,
        Finished
    }

    /**
     * Counts client-certificate and Basic-auth challenges together. A challenge is answered only
     * while the count is at most 1. For example, after one proceed a second challenge raises it to
     * 2 and falls back to default handling, until startRequest or updateBasicAuthInfo resets it to
     * 0.
     */
    private var authChallengeCount: Int = 0

    /**
     * Starts as None, which unwrap filters out, so subscribers see nothing until the first page
     * event and then get the latest state replayed.
     */
    private val _pageLoadState = BehaviorSubject.createDefault<Optional<PageLoadState>>(None.of())
    var pageLoadState: Observable<PageLoadState> = _pageLoadState.unwrap()

    /**
     * Replays the latest visited URL. It holds None before any history update, or when the WebView
     * reports a null URL.
     */
    private val _visitedUrl = BehaviorSubject.createDefault<Optional<String>>(None.of())
    var visitedUrl: Observable<Optional<String>> = _visitedUrl

    /**
     * A PublishSubject, so only errors raised after subscribing are delivered.
     */
    private val _receivedHttpError = PublishSubject.create<Pair<WebResourceRequest, WebResourceResponse>>()
    val receivedHttpError: Observable<Pair<WebResourceRequest, WebResourceResponse>> = _receivedHttpError

    /**
     * Loaded once, with empty strings standing in for a missing pfx or password. If loading gives
     * null, every client-certificate request goes to default handling.
     */
    private val identity: ClientCertificateUtil.Identity? = ClientCertificateUtil.load(
        pkcs12Base64 = networkCredential.pfxBase64 ?: "",
        password = networkCredential.pfxPassword ?: ""
    )?.identity

    /**
     * Mutable so updateBasicAuthInfo can replace the credentials used by later challenges.
     */
    private var basicUsername: String? = networkCredential.basicUsername
    private var basicPassword: String? = networkCredential.basicPassword

    /**
     * 戻り値が true の場合、このWebViewではURLを読み込まない
     */
    private fun startRequest(urlString: String): Boolean {
        // Each new navigation gets one fresh authentication attempt.
        authChallengeCount = 0
        val url = CBMURLImpl.create(urlString)
        // A URL that CBMURLImpl cannot parse returns false, so the WebView loads it itself.
        return when (browserViewModel.startRequest(url ?: return false)) {
            BrowserModel.StartRequestResult.HANDLED -> true
            BrowserModel.StartRequestResult.DO_NOTHING -> true // 何もしない
            BrowserModel.StartRequestResult.SHOULD_LOAD_BROWSER -> false  // このWebViewで読み込みを続ける
        }
    }

    /** WebViewへリクエストを渡す前に新しいURLを元に処理を行う */
    override fun shouldOverrideUrlLoading(
        view: WebView,
        request: WebResourceRequest
    ): Boolean {
        // A request with no URL is left for the WebView to load.
        val urlString = request.url?.toString() ?: return false
        return startRequest(urlString)
    }

    override fun doUpdateVisitedHistory(webView: WebView?, url: String?, isReload: Boolean) {
        _visitedUrl.onNext(url.toOptional())
    }

    /**
     * 自ドメインかどうか
     * @param host onReceivedClientCertRequest/onReceivedHttpAuthRequest から取得したホスト名
     * @return true であれば認証情報を返す
     */
    private fun isOwnDomainChallenge(host: String?): Boolean {
        if (host == null) return false
        // The "//" prefix lets a bare host name parse as the authority of a scheme-relative URL.
        val url = CBMURLImpl.create("//$host") ?: return false
        return navigator.isOwnDomain(url)
    }

    public override fun onReceivedClientCertRequest(view: WebView?, request: ClientCertRequest?) {
        // The count is incremented before the check, so the first challenge sees 1.
        authChallengeCount++
        val identity = identity
        // 2回目以降は証明書不一致なのでエラーにする
        if (isOwnDomainChallenge(request?.host) && identity != null && authChallengeCount <= 1) {
            request?.proceed(identity.privateKey, identity.certificates.toTypedArray())
        } else {
            // This covers a foreign host, no identity, or a repeated challenge.
            super.onReceivedClientCertRequest(view, request)
        }
    }

    /**
     * Basic認証のユーザー名・パスワードを上書き更新する
     */
    fun updateBasicAuthInfo(basicUsername: String?, basicPassword: String?) {
        this.basicUsername = basicUsername
        this.basicPassword = basicPassword

        // 認証試行回数をリセットする
        authChallengeCount = 0
    }

    override fun onReceivedHttpAuthRequest(
        view: WebView?,
        handler: HttpAuthHandler?,
        host: String?,
        realm: String?
    ) {
        authChallengeCount++
        val basicUsername = basicUsername
        val basicPassword = basicPassword
        // Same gate as client certificates: the host must be the app's own domain, both
        // credentials must be present, and this must be the first challenge.
        if (isOwnDomainChallenge(host) && basicUsername != null && basicPassword != null && authChallengeCount <= 1) {
            handler?.proceed(basicUsername, basicPassword)
        } else {
            super.onReceivedHttpAuthRequest(view, handler, host, realm)
        }
    }

    override fun onReceivedHttpError(
        view: WebView,
        request: WebResourceRequest,
        errorResponse: WebResourceResponse
    ) {
        super.onReceivedHttpError(view, request, errorResponse)
        // Each HTTP error is emitted as a request and response pair after the default handling.
        _receivedHttpError.onNext(request to errorResponse)
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        _pageLoadState.onNext(PageLoadState.Started.toOptional())
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        _pageLoadState.onNext(PageLoadState.Finished.toOptional())
    }
}

/**
 * Drops Started states and turns each Finished into a Unit signal.
 */
fun Observable<RWWebViewClient.PageLoadState>.pageFinished(): Observable<Unit> =
    filter { it == RWWebViewClient.PageLoadState.Finished }.map { }
