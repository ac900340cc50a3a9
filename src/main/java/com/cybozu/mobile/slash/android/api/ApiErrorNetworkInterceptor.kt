package com.cybozu.mobile.slash.android.api

import com.cybozu.mobile.slash.domain.foundation.CBMError
import com.cybozu.mobile.slash.domain.foundation.CBMNetworkError
import okhttp3.Interceptor
import okhttp3.Response
import org.json.JSONException
import org.json.JSONObject

/**
 * Turns an error response into the [CBMError.Network] that the callers match: 401 becomes
 * SessionExpired when [throwOnStatus401] is set, the service's error JSON becomes API(code, message),
 * and any other unsuccessful status becomes HTTP(code).
 */
class ApiErrorNetworkInterceptor(private val throwOnStatus401: Boolean) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val response = chain.proceed(chain.request())
        if (response.isSuccessful) {
            return response
        }
        val code = response.code
        // The body is read and the response closed before any throw, so the connection is
        // released.
        val body = response.use { it.body?.string() }
        // Without the flag a 401 is handled like any other failure: API from its JSON, else
        // HTTP(401).
        if (code == 401 && throwOnStatus401) {
            throw CBMError.Network(CBMNetworkError.SessionExpired)
        }
        throw CBMError.Network(apiError(body) ?: CBMNetworkError.HTTP(code))
    }

    /**
     * Reads `{"code": .., "message": ..}`, either at the top level or under "error".
     */
    private fun apiError(body: String?): CBMNetworkError.API? {
        if (body.isNullOrBlank()) return null
        return try {
            val json = JSONObject(body)
            // An "error" object wins over top-level fields.
            val error = json.optJSONObject("error") ?: json
            val code = error.optString("code")
            // A body with no code, such as `{"message": "x"}`, falls back to HTTP(code).
            if (code.isEmpty()) null else CBMNetworkError.API(code, error.optString("message"))
        } catch (e: JSONException) {
            null
        }
    }
}
