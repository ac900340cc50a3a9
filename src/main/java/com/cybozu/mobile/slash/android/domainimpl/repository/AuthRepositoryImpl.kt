/*
 * Logs in and fetches access tokens through a Retrofit AuthService, running requests on the IO
 * scheduler and delivering results on the Android main thread. login builds a LoginInputForm from
 * LoginParameter and unwraps the Retrofit result. A transport error is rethrown. A response body
 * becomes an AuthInfo holding the request token and the trusted-device Set-Cookie value. Any other
 * outcome fails the Single.
 */
package com.cybozu.mobile.slash.android.domainimpl.repository

import com.cybozu.mobile.slash.android.api.slash.auth.AuthService
import com.cybozu.mobile.slash.android.api.slash.auth.LoginInputForm
import com.cybozu.mobile.slash.domain.entity.AccessToken
import com.cybozu.mobile.slash.domain.entity.AuthInfo
import com.cybozu.mobile.slash.domain.entity.LoginParameter
import com.cybozu.mobile.slash.domain.foundation.CBMError
import com.cybozu.mobile.slash.domain.repository.AuthRepository
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers
import okhttp3.Headers
import retrofit2.Retrofit

class AuthRepositoryImpl(
    retrofit: Retrofit
) : AuthRepository {
    private val authService = retrofit.create(AuthService::class.java)

    /**
     * The two-factor code both fills tfaPassword and sets registerTfaTrustedDevice to true; without a code,
     * registerTfaTrustedDevice stays null.
     */
    override fun login(loginParameter: LoginParameter): Single<AuthInfo> {
        val prepared = LoginInputForm(
            username = loginParameter.username,
            password = loginParameter.password,
            tfaPassword = loginParameter.twoFactorToken,
            registerTfaTrustedDevice = if (loginParameter.twoFactorToken != null) true else null,
            newPassword = loginParameter.newPassword,
            retypePassword = loginParameter.retypePassword
        )
        // loginForResult wraps the reply so that error() carries transport failures and response()
        // carries any HTTP reply. The map below follows observeOn, so it runs on the main thread
        // and only unpacks fields.
        return authService.loginForResult(prepared)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map {
                // Throwing inside map turns the failure into onError of the returned Single.
                if (it.error() != null) {
                    throw it.error()!!
                } else if (it.response()?.body() != null) {
                    val response = it.response()!!.body()!!
                    val headers: Headers? = it.response()?.headers()
                    if (headers == null) {
                        throw CBMError.log("login response headers is empty.")
                    }
                    // May be null when no trusted-device cookie was sent; AuthInfo then carries a
                    // null tfaTrustedCookie.
                    val setCookie = retrieveTFAIDSetCookieString(headers)
                    return@map AuthInfo(
                        requestToken = response.requestToken,
                        tfaTrustedCookie = setCookie
                    )
                } else {
                    throw CBMError.log("login response is empty.")
                }
            }
    }

    // Picks the Set-Cookie header that carries the trusted-device ID for two-factor auth.
    private fun retrieveTFAIDSetCookieString(headers: Headers): String? {
        // Returns the first Set-Cookie value whose text contains the cookie name anywhere,
        // ignoring case; for example, "tfa_trusted_device_id=abc; Path=/" matches. Returns null
        // when no value matches.
        return headers.values("Set-Cookie").find { header ->
            header.contains("TFA_TRUSTED_DEVICE_ID", ignoreCase = true)
        }
    }

    override fun getToken(): Single<AccessToken> {
        // Passes the service result through unchanged and only sets the threads.
        return authService.getToken()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }
}
