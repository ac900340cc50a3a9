/*
 * Logs in to SLASH either through SAML or through the ID login API, picking the path from the
 * session's useSaml flag, and hands every caller one shared Observable while an attempt is
 * pending. Both paths run their request inside the activity indicator's flatMap, turn the result
 * into a LoginInfo and write the token, two-factor cookie and (for API login) credentials into the
 * session with updateSession before emitting AuthInfo. The API path retries through
 * LoginRecoveryModel. The SAML path maps some API error codes to domain errors. The cached
 * Observable is cleared once a result or an error arrives.
 */
package com.cybozu.mobile.slash.domain.model.login

import com.cybozu.mobile.slash.domain.compatibility.Builder
import com.cybozu.mobile.slash.domain.compatibility.NopDisposableModel
import com.cybozu.mobile.slash.domain.compatibility.RxActivityIndicator
import com.cybozu.mobile.slash.domain.compatibility.flatMap
import com.cybozu.mobile.slash.domain.entity.AuthInfo
import com.cybozu.mobile.slash.domain.entity.LoginParameter
import com.cybozu.mobile.slash.domain.entity.SamlMobileAuthInfo
import com.cybozu.mobile.slash.domain.entity.SlashAPIError
import com.cybozu.mobile.slash.domain.foundation.CBMError
import com.cybozu.mobile.slash.domain.foundation.CBMNetworkError
import com.cybozu.mobile.slash.domain.foundation.SlashDomainError
import com.cybozu.mobile.slash.domain.model.general.UserSessionModel
import com.cybozu.mobile.slash.domain.model.general.UserSessionModelInternal
import com.cybozu.mobile.slash.domain.repository.AuthRepository
import com.cybozu.mobile.slash.domain.repository.SamlRepository

import io.reactivex.rxjava3.core.Observable

/**
 * LoginModelImpl SLASH の認証情報を管理するモデルです。Rx の API 通信のカプセル化を行っています。
 */
class LoginModelImpl(
    private val userSessionModel: UserSessionModel,
    private val authRepository: AuthRepository,
    private val samlRepository: SamlRepository,
    private val saveCredentialModel: SaveCredentialModel,
    private val loginParameterStoreModel: LoginParameterStoreModel,
    private val loginRecoveryModel: LoginRecoveryModel,
    builder: Builder
) : LoginModel, NopDisposableModel {

    /**
     * Mirrors the activity indicator's loading stream, so it reports true while a login request
     * wrapped by that indicator is running.
     */
    override var networkRequesting: Observable<Boolean>

    private val rxActivityIndicator: RxActivityIndicator = builder.rxActivityIndicator()

    /**
     * The pending login shared by all callers, or null when no attempt is pending.
     */
    private var loginObservable: Observable<AuthInfo>? = null

    init {
        networkRequesting = rxActivityIndicator.loading
    }

    /**
     * login SLASH にログインする共有 Observable です。
     * 処理中の場合は同じ Observable を返します。
     */
    override fun login(): Observable<AuthInfo> {
        loginObservable?.let { return it }

        val loginSource =
            if (userSessionModel.networkCredential.useSaml) loginBySaml() else loginByAPI()

        // share() subscribes upstream once for all subscribers. Clearing the cache on next or on
        // error makes the following call build a fresh login, and credentials are saved only after
        // a successful emission.
        val source = loginSource
            .doOnNext { saveCredentialModel.save(); loginObservable = null }
            .doOnError { loginObservable = null }
            .share()

        this.loginObservable = source
        return source
    }

    /**
     * API を使用した ID ログインを行います。
     * 失敗した場合のリカバリを含みます。
     *
     * @return AuthInfo のObservable。エラー時はリカバリ後に再試行します。
     */
    private fun loginByAPI(): Observable<AuthInfo> {
        // パラメータストアをリセット
        loginParameterStoreModel.reset()

        // 途中式で storedLoginParameter を更新したいので lateinit var で宣言
        lateinit var storedLoginParameter: LoginParameter

        // The lambda runs on every subscription, so each retry from retryWhen reads the parameter
        // store again and uses whatever it holds at that moment.
        return Observable.just(Unit)
            .flatMap(rxActivityIndicator) {
                // パラメータストアの値を変数に格納
                storedLoginParameter = loginParameterStoreModel.getLoginParameter()

                requestLoginAPI(storedLoginParameter)
            }
            .map { info ->
                LoginInfo(
                    userSessionModel.userCredential.username ?: "",
                    info.requestToken,
                    info.tfaTrustedCookie
                )
            }
            .doOnNext { updateSession(it, storedLoginParameter) }
            .map { AuthInfo(it.requestToken, it.tfaTrustedCookie) }
            .retryWhen { errors ->
                // エラーリカバリー呼び出す
                errors.flatMap { loginRecoveryModel.recover(storedLoginParameter.loginRequestType, it).take(1) }
            }
    }

    /**
     * Fetches an access token first and stores it as the session's requestToken before the login
     * request with the stored parameter is issued.
     */
    internal fun requestLoginAPI(storedLoginParameter: LoginParameter): Observable<AuthInfo> {

        return authRepository.getToken()
            .flatMap { accessToken ->
                (userSessionModel as UserSessionModelInternal).requestToken = accessToken.token
                authRepository.login(storedLoginParameter)
            }
            .toObservable()
    }

    /**
     * SAML を使用したログインを行います。
     * エラー時は handleError でドメインエラーに変換します。
     *
     * @return AuthInfo のObservable。
     */
    private fun loginBySaml(): Observable<AuthInfo> {

        // There is no stored parameter on this path, so the session's username and password are
        // left as they are, and LoginInfo carries the SAML code in place of a username.
        return Observable.just(Unit)
            .flatMap(rxActivityIndicator) { requestSaml() }
            .map { LoginInfo(it.code, it.requestToken, null) }
            .doOnNext { updateSession(it, null) }
            .map { AuthInfo(it.requestToken, it.tfaTrustedCookie) }
            .onErrorResumeNext { error -> handleError(error) }
    }

    /**
     * The same generated secret is passed both to requestToken and to auth.
     */
    private fun requestSaml(): Observable<SamlMobileAuthInfo> {
        // シークレットの生成
        val secret = samlRepository.generateSecret()

        return samlRepository.requestToken(secret)
            .flatMap { return@flatMap samlRepository.auth(it, secret).toObservable() }
    }

    // ログイン情報をセッションに適用します。storedLoginParameter が null の場合は資格情報を更新しません。
    private fun updateSession(loginInfo: LoginInfo, storedLoginParameter: LoginParameter?) {
        val userSessionModel = userSessionModel as UserSessionModelInternal

        // リクエストトークンの適用
        userSessionModel.requestToken = loginInfo.requestToken

        if (loginInfo.tfaTrustedCookie != null) {
            // 二要素認証用の Cookie 値があれば、セッションに保存
            userSessionModel.modify(loginInfo.tfaTrustedCookie)
        }

        if (storedLoginParameter != null) {
            // ユーザー名とパスワード（新しいパスワードを優先）を保存
            userSessionModel.modify(
                storedLoginParameter.username,
                storedLoginParameter.newPassword ?: storedLoginParameter.password
            )
        }
    }

    /**
     * Only CBMError.Network errors of type CBMNetworkError.API are examined. CB_US01 becomes
     * LoginUserNotFound and SLASH_SA13 becomes SamlOnetimeTokenExpired. Every other error,
     * including a code that valueOf rejects by throwing, is passed on unchanged.
     */
    private fun handleError(error: Throwable): Observable<AuthInfo> {
        if (error !is CBMError.Network) return Observable.error(error)

        val errorType = error.type
        if (errorType !is CBMNetworkError.API) return Observable.error(error)

        try {
            return when (SlashAPIError.valueOf(errorType.code)) {
                SlashAPIError.CB_US01 -> Observable.error(CBMError.domain(SlashDomainError.LoginUserNotFound))
                SlashAPIError.SLASH_SA13 -> Observable.error(CBMError.domain(SlashDomainError.SamlOnetimeTokenExpired))
                else -> Observable.error(error)
            }
        } catch (e: Throwable) {
            return Observable.error(error)
        }
    }

    /**
     * On the API path, code holds the session username (an empty string when it is null). On the
     * SAML path, it holds the SAML response's code.
     */
    internal data class LoginInfo(val code: String, val requestToken: String, val tfaTrustedCookie: String?)
}
