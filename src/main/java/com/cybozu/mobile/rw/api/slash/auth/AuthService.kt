/*
 * Retrofit declaration of the auth endpoints: fetch an access token, log in and log out. getToken
 * carries the No-Authentication marker header, while login and logout carry the Access-Token
 * marker header.
 */
package com.cybozu.mobile.rw.api.slash.auth

import com.cybozu.mobile.rw.api.EmptyOutputForm
import com.cybozu.mobile.rwdomain.entity.AccessToken
import com.cybozu.mobile.rwdomain.entity.RequestToken
import com.jakewharton.retrofit2.adapter.rxjava2.Result

import io.reactivex.Observable
import io.reactivex.Single

import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

interface AuthService {
    @Headers("No-Authentication: true")
    @POST("api/auth/getToken.json")
    fun getToken(): Single<AccessToken>

    /**
     * Result turns HTTP error responses and network failures into values, so this Single succeeds
     * even when the login request fails.
     */
    @Headers("Access-Token: true")
    @POST("api/auth/login.json")
    fun login(@Body form: LoginInputForm): Single<Result<RequestToken>>

    /**
     * This call returns an Observable rather than a Single, and its body maps to EmptyOutputForm.
     */
    @Headers("Access-Token: true")
    @POST("api/auth/logout.json")
    fun logout(): Observable<EmptyOutputForm>
}
