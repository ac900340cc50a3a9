/*
 * Retrofit declaration of a GET that sends an app ID and a record ID as query parameters and emits
 * the decoded URL list once.
 */
package com.cybozu.mobile.rw.infra.api.kintone.service

import com.cybozu.mobile.rw.infra.api.kintone.response.FileUrlListResponse
import com.cybozu.mobile.slash.android.api.RWRequestInterceptor
import io.reactivex.rxjava3.core.Single
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Query

interface FileUrlListService {
    /**
     * Retrofit adds this header constant to every call of this method.
     */
    @Headers(RWRequestInterceptor.ACCESS_TOKEN_HEADER)
    @GET("k/api/xxx/xxxx.json")
    fun getFileUrlList(@Query("appId") appId: String, @Query("recordId") recordId: String): Single<FileUrlListResponse>
}
