package com.cybozu.mobile.slash.android.api

import com.cybozu.mobile.slash.domain.foundation.CBMError
import com.cybozu.mobile.slash.domain.foundation.CBMNetworkError
import okhttp3.Interceptor
import okhttp3.Response

/**
 * For downloads: a 401, or a redirect to the login page, means that the session has expired.
 */
class LoginURLNetworkInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val response = chain.proceed(chain.request())
        val location = response.header("Location")
        // Location is resolved against the request URL, so both "/login" and an absolute link to
        // that path match.
        val toLogin = response.isRedirect && location != null &&
            chain.request().url.resolve(location)?.encodedPath?.startsWith("/login") == true
        if (response.code == 401 || toLogin) {
            // Closed before throwing so the connection is freed.
            response.close()
            throw CBMError.Network(CBMNetworkError.SessionExpired)
        }
        return response
    }
}
