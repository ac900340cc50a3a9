/*
 * Retrofit declaration of the user lookup endpoint, which posts a GetUserInputForm and emits one
 * GetUserOutputForm.
 */
package com.cybozu.mobile.rw.api.kintone.user

import io.reactivex.Single

import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

interface UserService {
    /**
     * Sends a No-Authentication marker header with this POST to the relative path.
     */
    @Headers("No-Authentication: true")
    @POST("k/api/user/get.json")
    fun get(@Body getUserInputForm: GetUserInputForm): Single<GetUserOutputForm>
}
