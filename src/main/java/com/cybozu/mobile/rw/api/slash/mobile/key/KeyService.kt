/*
 * Retrofit declaration of the device-key add and delete endpoints, each posting its form and
 * emitting an EmptyOutputForm.
 */
package com.cybozu.mobile.rw.api.slash.mobile.key

import com.cybozu.mobile.rw.api.EmptyOutputForm

import io.reactivex.Single

import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

interface KeyService {
    /**
     * Both key calls carry the Access-Token marker header, unlike AuthService.getToken.
     */
    @Headers("Access-Token: true")
    @POST("api/m/key/add.json")
    fun keyAdd(@Body form: KeyAddInputForm): Single<EmptyOutputForm>

    @Headers("Access-Token: true")
    @POST("api/m/key/delete.json")
    fun keyDelete(@Body form: KeyDeleteInputForm): Single<EmptyOutputForm>
}
