/*
 * Logs a user in and returns their AuthInfo as one Single. The chain first fetches a token into
 * the shared UserSession and posts the login form. It then replaces the session token with the
 * login response's request token before it looks up the user by the same username. A TFA
 * trusted-device Set-Cookie header from the login response is carried through to the final
 * AuthInfo.
 */
package com.cybozu.mobile.rw.domainimpl.repository

import com.cybozu.mobile.rw.api.kintone.user.GetUserInputForm
import com.cybozu.mobile.rw.api.kintone.user.GetUserOutputForm
import com.cybozu.mobile.rw.api.kintone.user.UserService
import com.cybozu.mobile.rw.api.slash.auth.AuthService
import com.cybozu.mobile.rw.api.slash.auth.LoginInputForm
import com.cybozu.mobile.rw.domainimpl.entity.AuthInfoImpl
import com.cybozu.mobile.rwdomain.entity.AuthInfo
import com.cybozu.mobile.rwdomain.foundation.RWError
import com.cybozu.mobile.rwdomain.foundation.UserSession
import com.cybozu.mobile.rwdomain.repository.AuthRepository
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import okhttp3.Headers
import retrofit2.Retrofit

class AuthRepositoryImpl(
        retrofit: Retrofit,
        private val userSession: UserSession) : AuthRepository {

    private val authService = retrofit.create(AuthService::class.java)
    private val userService = retrofit.create(UserService::class.java)

    override fun login(username: String, password: String, twoFactorToken: String?): Single<AuthInfo> {
        // The fourth field is true when a two-factor token is supplied and null otherwise.
        val loginInputForm = LoginInputForm(
                username,
                password,
                twoFactorToken,
                if (twoFactorToken != null) true else null
        )
        val getUserInputForm = GetUserInputForm(
                arrayOf(username)
        )

        //ログインレスポンスのTFA cookieを保持し、AuthInfoに渡す
        var tfaTrustedCookie: String? = null

        //ログイン処理
        return authService.getToken()
                .flatMap { account ->
                    userSession.token = account.token
                    authService.login(loginInputForm)
                }
                //ユーザ取得処理
                .flatMap { result ->
                    val error = result.error()
                    if (error != null) {
                        Single.error<GetUserOutputForm>(error)
                    } else {
                        // The cookie is stored in a local that this call's chain captures, and the
                        // final map reads it again.
                        tfaTrustedCookie = retrieveTFAIDSetCookieString(result.response().headers())

                        // Throwing inside flatMap turns an empty body into an error of the
                        // returned Single.
                        val body = result.response().body() ?: throw RWError.log("login response is empty.")
                        userSession.token = body.requestToken
                        return@flatMap userService.get(getUserInputForm)
                    }
                }
                .map<AuthInfo> { responseForm ->
                    val user = responseForm.entities.firstOrNull()
                            ?: throw RWError.log("login user not found.")

                    // The cookie is null when the login response carried no matching header.
                    AuthInfoImpl(user, tfaTrustedCookie)
                }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Retrieve the string contains the TFA Cookie from http header.
     * @return The Cookie String
     */
    private fun retrieveTFAIDSetCookieString(headers: Headers): String? {
        // All Set-Cookie values are checked in order. The first one that names
        // TFA_TRUSTED_DEVICE_ID in any letter case is returned whole, with its attributes. If none
        // matches, the result is null.
        val cookieStrings = headers.values("Set-Cookie")
        return cookieStrings.firstOrNull { cookie -> cookie.contains("TFA_TRUSTED_DEVICE_ID", ignoreCase = true) }
    }

}
