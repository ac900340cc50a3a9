/*
 * Declares the Retrofit POST endpoints for getting an access token, logging in and logging out.
 * The @Headers markers steer RWRequestInterceptor: getToken is sent without a request token, while
 * login and logout carry the session's request token.
 */
package com.cybozu.mobile.slash.android.api.slash.auth

import com.cybozu.mobile.slash.android.api.EmptyOutputForm
import com.cybozu.mobile.slash.android.api.RWRequestInterceptor
import com.cybozu.mobile.slash.domain.entity.AccessToken
import com.cybozu.mobile.slash.domain.entity.RequestToken
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import retrofit2.adapter.rxjava3.Result
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

internal interface AuthService {

    @Headers(value = [RWRequestInterceptor.NO_AUTH_HEADER])
    @POST(value = "api/auth/getToken.json")
    fun getToken(): Single<AccessToken>

    /**
     * login and loginForResult call the same path; the Result variant delivers HTTP and network
     * errors as values instead of failing the Single.
     */
    @Headers(value = [RWRequestInterceptor.ACCESS_TOKEN_HEADER])
    @POST(value = "api/auth/login.json")
    fun login(@Body form: LoginInputForm): Single<RequestToken>

    /**
     * LoginAPIの通信結果をResult型で受け取る版
     */
    @Headers(value = [RWRequestInterceptor.ACCESS_TOKEN_HEADER])
    @POST(value = "api/auth/login.json")
    fun loginForResult(@Body form: LoginInputForm): Single<Result<RequestToken>>

    @Headers(value = [RWRequestInterceptor.ACCESS_TOKEN_HEADER])
    @POST(value = "api/auth/logout.json")
    fun logout(): Observable<EmptyOutputForm>
}
