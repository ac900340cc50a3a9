/*
 * Retrofit declaration of a POST that sends a MarkInputForm as the body and emits one
 * EmptyOutputForm, so callers learn only success or failure.
 */
package com.cybozu.mobile.rw.infra.api.kintone.service

import com.cybozu.mobile.rw.infra.api.kintone.request.MarkInputForm
import com.cybozu.mobile.slash.android.api.EmptyOutputForm
import com.cybozu.mobile.slash.android.api.RWRequestInterceptor
import io.reactivex.rxjava3.core.Single
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

interface NtfService {
    /**
     * Same header constant as FileUrlListService.
     */
    @Headers(RWRequestInterceptor.ACCESS_TOKEN_HEADER)
    @POST("k/api/ntf/mark.json")
    fun mark(@Body markInputForm: MarkInputForm): Single<EmptyOutputForm>
}
