/*
 * Retrofit endpoint that POSTs a MarkInputForm to the notification mark path and emits the empty
 * response once, or an error.
 */
package com.cybozu.mobile.rw.api.kintone.ntf

import com.cybozu.mobile.slash.android.api.EmptyOutputForm

import io.reactivex.rxjava3.core.Single

import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

interface NtfService {
    @Headers("Access-Token: true")
    @POST("k/api/ntf/mark.json")
    fun mark(
        @Body markInputForm: MarkInputForm
    ): Single<EmptyOutputForm>
}
