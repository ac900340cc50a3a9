package com.cybozu.mobile.slash.android.api.slash.mobile.key

import com.cybozu.mobile.slash.android.api.EmptyOutputForm
import com.cybozu.mobile.slash.android.api.RWRequestInterceptor
import io.reactivex.rxjava3.core.Single
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

/* Class for executing device key manipulations for slash. */
interface KeyService {
    /* Access-Token is needed for [keyAdd] request. */
    @POST("api/m/key/add.json")
    @Headers(RWRequestInterceptor.ACCESS_TOKEN_HEADER)
    fun keyAdd(@Body inputForm: KeyAddInputForm): Single<EmptyOutputForm>

    /* Access-Token is needed for [keyDelete] request. */
    @POST("api/m/key/delete.json")
    @Headers(RWRequestInterceptor.ACCESS_TOKEN_HEADER)
    fun keyDelete(@Body inputForm: KeyDeleteInputForm): Single<EmptyOutputForm>
}
