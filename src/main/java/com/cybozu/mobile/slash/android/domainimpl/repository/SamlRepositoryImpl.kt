/*
 * Drives a two-step SAML sign-in. A caller takes a secret from generateSecret and passes it to
 * requestToken, which opens a SamlAuthentication screen at a login URL carrying a SHA-256
 * challenge derived from that secret. The screen's callback URL yields a token. The token and the
 * same secret then go to auth, which posts them through the Retrofit service and maps the reply to
 * SamlMobileAuthInfo. The samlAuthentication field is the only state shared between calls. It
 * blocks a second screen while one is open.
 */
package com.cybozu.mobile.slash.android.domainimpl.repository

import android.content.pm.PackageManager
import com.cybozu.mobile.slash.android.api.slash.external.auth.AuthBySamlInputForm
import com.cybozu.mobile.slash.android.api.slash.external.auth.SamlAuthService
import com.cybozu.mobile.slash.android.domainimpl.compatibility.CBMURLImpl
import com.cybozu.mobile.slash.android.domainimpl.entity.SamlMobileAuthInfoImpl
import com.cybozu.mobile.slash.android.util.extension.base64UrlEncodedString
import com.cybozu.mobile.slash.android.view.foundation.SamlAuthEventTransmitter
import com.cybozu.mobile.slash.android.view.foundation.SamlAuthentication
import com.cybozu.mobile.slash.domain.compatibility.digestSHA256
import com.cybozu.mobile.slash.domain.entity.SamlMobileAuthInfo
import com.cybozu.mobile.slash.domain.entity.SamlMobileToken
import com.cybozu.mobile.slash.domain.entity.SlashProvidedService
import com.cybozu.mobile.slash.domain.foundation.CBMError
import com.cybozu.mobile.slash.domain.foundation.CBMNetworkError
import com.cybozu.mobile.slash.domain.foundation.isCBMError
import com.cybozu.mobile.slash.domain.foundation.SlashDomainError
import com.cybozu.mobile.slash.domain.model.general.UserSessionModel
import com.cybozu.mobile.slash.domain.repository.SamlRepository
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.subjects.AsyncSubject
import retrofit2.Retrofit
import java.security.SecureRandom
import kotlin.random.asKotlinRandom

class SamlRepositoryImpl constructor(
    retrofit: Retrofit,
    private val userSessionModel: UserSessionModel,
    private val samlTransmitter: SamlAuthEventTransmitter,
    private val packageManager: PackageManager,
    private val service: SlashProvidedService
) : SamlRepository {

    /**
     * Retrofit proxy for the SAML endpoints, created once per repository instance.
     */
    private val samlAuthService: SamlAuthService = retrofit.create(SamlAuthService::class.java)
    /**
     * Non-null while a sign-in screen is open; requestToken refuses to start another, and the show
     * callback resets it to null on every outcome.
     */
    private var samlAuthentication: SamlAuthentication? = null
    // Cryptographically secure source for the generated secret
    private val secureRandom = SecureRandom().asKotlinRandom()

    /**
     * Each character is drawn independently from 66 unreserved URL characters (26 lowercase, 26
     * uppercase, 10 digits and four symbols), so the result needs no escaping in a query string or
     * form.
     */
    private fun randomString(length: Int): String {
        val unreservedCharacters = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789-._~"
        return (1..length).map { unreservedCharacters.random(secureRandom) }.joinToString("")
    }

    /**
     * Hashes "secret:samlCommonSecret" with SHA-256 and base64url-encodes the digest, so the login
     * URL carries a value derived from the secret rather than the secret itself.
     */
    private fun generateChallenge(secret: String): String {
        return (secret + ":" + service.samlCommonSecret).digestSHA256().base64UrlEncodedString()
    }

    override fun generateSecret(): String {
        // The length is drawn uniformly from 64 to 128 inclusive; a draw of 100 gives a
        // 100-character secret.
        return randomString((64 .. 128).random(secureRandom))
    }

    /**
     * Sends the token value and the secret together in one form; the work runs on the IO scheduler
     * and results arrive on the main thread.
     */
    override fun auth(token: SamlMobileToken, secret: String): Single<SamlMobileAuthInfo> {
        val input = AuthBySamlInputForm(token.value, secret)
        return samlAuthService.auth(input)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map { result ->
                result.error()?.let { throw it }
                // A missing response or body becomes an InvalidResponse network error instead of a
                // null result.
                result.response()?.body()?.let {
                    SamlMobileAuthInfoImpl(it.code, it.requestToken)
                } ?: throw CBMError.Network(CBMNetworkError.InvalidResponse)
            }
    }

    /**
     * Returns an AsyncSubject, which hands subscribers the single token only once onComplete runs,
     * including subscribers that arrive after the callback has fired.
     */
    override fun requestToken(secret: String): Observable<SamlMobileToken> {
        // A request made while a screen is still open fails at once with SamlInvalidError, and no
        // second screen is shown.
        if (samlAuthentication != null) {
            return Observable.error(CBMError.domain(SlashDomainError.SamlInvalidError))
        }

        val returnSubject = AsyncSubject.create<SamlMobileToken>()
        val challenge = generateChallenge(secret)
        // The challenge is base64url, so it is appended to the query without escaping.
        val url = userSessionModel.destinationOrigin + "/login?mobile=" + service.serviceName + "&codeChallenge=" + challenge
        // The field is assigned before show is called, so a request made during display is
        // rejected.
        SamlAuthentication(samlTransmitter, packageManager).also { samlAuthentication = it }.apply {
            show(url) { callback, error ->
                samlAuthentication = null
                if (error != null) {
                    // CBM errors pass through unchanged; any other error becomes SamlUnknownError.
                    if (error.isCBMError()) {
                        returnSubject.onError(error)
                    }
                    else {
                        returnSubject.onError(CBMError.domain(SlashDomainError.SamlUnknownError))
                    }
                }
                else {
                    // A null callback, an unparsable URL or a missing token parameter all give
                    // null here and end in SamlInvalidError.
                    val token = callback?.let { CBMURLImpl.create(it) }?.queryValue("token")
                    if (token != null) {
                        returnSubject.onNext(SamlMobileToken(token))
                        // The AsyncSubject releases the value to subscribers only when onComplete
                        // runs after onNext.
                        returnSubject.onComplete()
                    }
                    else {
                        returnSubject.onError(CBMError.domain(SlashDomainError.SamlInvalidError))
                    }
                }
            }
        }
        return returnSubject
    }
}
