/*
 * Declares a Retrofit endpoint that posts a SAML token and code verifier; wrapping the reply in
 * Result delivers HTTP and network failures as values, not as stream errors.
 */
package com.cybozu.mobile.slash.android.api.slash.external.auth

import com.cybozu.mobile.slash.android.api.RWRequestInterceptor
import io.reactivex.rxjava3.core.Single
import retrofit2.adapter.rxjava3.Result
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

/* Class for executing SAML authorization. */
interface SamlAuthService {
    @POST("/api/external/auth/authBySamlMobileToken.json")
    @Headers(RWRequestInterceptor.NO_AUTH_HEADER)
    fun auth(@Body inputForm: AuthBySamlInputForm): Single<Result<AuthBySamlOutputForm>>
}
