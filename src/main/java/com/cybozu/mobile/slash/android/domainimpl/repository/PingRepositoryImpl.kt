/*
 * Checks whether a server has SAML enabled by POSTing an empty JSON object to its SAML status
 * endpoint with OkHttp, optionally with Basic auth. The asynchronous callback feeds an
 * AsyncSubject, so the returned Observable yields one UseSaml or one error, delivered on the main
 * thread. A 200 JSON reply is parsed with Moshi into StatusResponse. A 200 reply of another type,
 * an unparseable body and a transport failure all become InvalidResponse, and any other status
 * becomes an HTTP error carrying the code.
 */
package com.cybozu.mobile.slash.android.domainimpl.repository

import com.cybozu.mobile.slash.domain.foundation.CBMError
import com.cybozu.mobile.slash.domain.foundation.CBMNetworkError
import com.cybozu.mobile.slash.domain.repository.PingRepository
import com.cybozu.mobile.slash.domain.repository.UseSaml
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.subjects.AsyncSubject
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Credentials
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

class PingRepositoryImpl(private val okHttpClient: OkHttpClient) : PingRepository {

    override fun status(
        url: String,
        basicAuth: PingRepository.BasicAuth?
    ): Observable<UseSaml> {
        // AsyncSubject keeps the last value until onComplete and replays it, or the error, to late
        // subscribers, so a result is not lost if the callback fires before anyone subscribes.
        val subject = AsyncSubject.create<UseSaml>()

        val statusURLString = "$url/api/external/saml/status.json"
        val request = Request.Builder()
            .apply {
                this.url(statusURLString)
                post("{}".toRequestBody("application/json".toMediaTypeOrNull()))
                if (basicAuth != null) {
                    // Credentials.basic Base64-encodes "username:password" into a "Basic ..."
                    // header value.
                    header("Authorization", Credentials.basic(basicAuth.username, basicAuth.password))
                }
            }
            .build()

        // enqueue runs the call on OkHttp's dispatcher threads, so both callbacks run off the main
        // thread until observeOn at the return.
        okHttpClient.newCall(request)
            .enqueue(object : Callback {
                override fun onResponse(call: Call, response: Response) {
                    // getMimeType drops parameters, so a Content-Type of "application/json;
                    // charset=utf-8" still compares equal.
                    if (response.code == 200 && getMimeType(response) == "application/json") {
                        // KotlinJsonAdapterFactory fills the Kotlin data classes by reflection and
                        // requires their non-null properties, so a missing "result" or "enabled"
                        // throws and is caught below.
                        val moshi = Moshi.Builder()
                            .add(KotlinJsonAdapterFactory())
                            .build()
                        val adapter = moshi.adapter(StatusResponse::class.java)

                        // A body without the expected fields, or JSON null, is an invalid response.
                        val status = try {
                            // fromJson returns null for a JSON null body; the !! turns that into
                            // an exception, which becomes null here.
                            adapter.fromJson(response.body!!.string())!!
                        } catch (e: Exception) {
                            null
                        }

                        if (status == null) {
                            subject.onError(CBMError.network(CBMNetworkError.InvalidResponse))
                        } else {
                            val result = UseSaml(status.result.enabled)

                            subject.onNext(result)
                            subject.onComplete()
                        }
                    } else if (response.code == 200) {
                        subject.onError(
                            CBMError.network(
                                CBMNetworkError.InvalidResponse
                            )
                        )
                    } else {
                        subject.onError(
                            CBMError.network(
                                CBMNetworkError.HTTP(
                                    response.code
                                )
                            )
                        )
                    }

                    // The response is closed after every branch of onResponse, including the error
                    // branches that never read the body.
                    response.close()
                }

                // Every IOException, such as a timeout or an unreachable host, is reported as
                // InvalidResponse rather than as a separate network error.
                override fun onFailure(call: Call, e: IOException) {
                    subject.onError(
                        CBMError.network(
                            CBMNetworkError.InvalidResponse
                        )
                    )
                }
            })
        return subject.observeOn(AndroidSchedulers.mainThread())
    }

    private fun getMimeType(response: Response): String? {
        // Returns null when there is no body or no Content-Type, which then fails the
        // "application/json" comparison.
        val contentType = response.body?.contentType() ?: return null
        return "${contentType.type}/${contentType.subtype}"
    }

    /**
     * StatusResponse and Result mirror a body shaped like {"result":{"enabled":true}}.
     */
    data class StatusResponse(
        val result: Result
    )
    data class Result(
        val enabled: Boolean
    )
}
