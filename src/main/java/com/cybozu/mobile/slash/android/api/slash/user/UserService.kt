/*
 * Retrofit endpoint that posts a GetUserInputForm to api/user/get.json and emits one response or
 * an error, tagged with RWRequestInterceptor.NO_AUTH_HEADER.
 */
package com.cybozu.mobile.slash.android.api.slash.user

import com.cybozu.mobile.slash.android.api.RWRequestInterceptor
import io.reactivex.rxjava3.core.Single

import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

interface UserService {

  @Headers(RWRequestInterceptor.NO_AUTH_HEADER)
  @POST("api/user/get.json")
  fun get(@Body getUserInputForm: GetUserInputForm): Single<GetUserOutputForm>
}
