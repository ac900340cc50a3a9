/*
 * Checks whether a server answers by POSTing an empty JSON object to its getToken endpoint through
 * OkHttp, and turns the outcome into a one-shot Observable. The asynchronous OkHttp callback feeds
 * an AsyncSubject, so subscribers get either a single Unit or a domain error, even if they
 * subscribe late. HTTP failures are mapped by getPingErrorType, and results arrive on the Android
 * main thread.
 */
package com.cybozu.mobile.rw.domainimpl.repository

import com.cybozu.mobile.rwdomain.foundation.RWDomainError
import com.cybozu.mobile.rwdomain.foundation.RWError
import com.cybozu.mobile.rwdomain.repository.PingRepository

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.subjects.AsyncSubject

import java.io.IOException

import kotlin.Unit

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Credentials
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

class PingRepositoryImpl(
    private val okHttpClient: OkHttpClient
): PingRepository {

    override fun ping(url: String, basicAuth: PingRepository.BasicAuth?): Observable<Unit> {
        val asyncSubject = AsyncSubject.create<Unit>()
        val request = Request.Builder()
                .url("$url/api/auth/getToken.json")
                .post("{}".toRequestBody("application/json".toMediaTypeOrNull()))
                .apply {
                    // Basic credentials are sent only when given; without them a server behind
                    // basic auth answers 401, which maps to PingBasicAuthenticationRequired.
                    if (basicAuth != null) {
                        header("Authorization", Credentials.basic(basicAuth.username, basicAuth.password))
                    }
                }
            .build()

        okHttpClient.newCall(request).enqueue(object : Callback {
            override fun onResponse(call: Call, response: Response) {
                // Success needs both status 200 and a JSON content type; for example, a 200 HTML
                // page falls through to getPingErrorType(200), which gives PingUnknownError.
                if (response.code == 200 && getMimeType(response) == "application/json") {
                    asyncSubject.onNext(Unit)
                    asyncSubject.onComplete()
                } else {
                    val errorType = getPingErrorType(response.code)
                    asyncSubject.onError(RWError.domain(errorType))
                }
                // Closing the response releases its body and connection, and it runs after either
                // branch.
                response.close()
            }

            // Transport failures carry no status code, so they all become PingUnknownError.
            override fun onFailure(call: Call, e: IOException) {
                asyncSubject.onError(RWError.domain(RWDomainError.PingUnknownError))
            }
        })

        return asyncSubject.observeOn(AndroidSchedulers.mainThread())
    }

    override fun getPingErrorType(code: Int): RWDomainError {
        return when(code) {
            400 -> RWDomainError.PingClientCertificateExpired
            401 -> RWDomainError.PingBasicAuthenticationRequired
            403 -> RWDomainError.PingClientCertificateRequired
            404 -> RWDomainError.PingSubdomainNotFound
            504 -> RWDomainError.PingServiceUnavailable
            else -> RWDomainError.PingUnknownError
        }
    }

    /**
     * Drops parameters, so "application/json; charset=utf-8" becomes "application/json"; it is
     * null when there is no body or content type.
     */
    private fun getMimeType(response: Response) = response.body?.contentType()?.run {
        "$type/$subtype"
    }
}
