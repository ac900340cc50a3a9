/*
 * Adds shared headers to every outgoing OkHttp request before passing it on. It sets the
 * User-Agent, an optional JSON Content-Type and Basic authorization from the session's network
 * credential. It also adds the session request token when a service method marks its request with
 * both header markers defined below.
 */
package com.cybozu.mobile.slash.android.api

import com.cybozu.mobile.slash.domain.foundation.UserAgent
import com.cybozu.mobile.slash.domain.model.general.UserSessionModel
import okhttp3.Credentials
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

internal class RWRequestInterceptor(
    private val userSessionModel: UserSessionModel,
    userAgent: UserAgent,
    // trueにするとHeader Content-Type: application/jsonが追加される
    private val asJsonRequest: Boolean
) : Interceptor {
    /**
     * The string is read once at construction, so later changes to what UserAgent returns are not
     * picked up.
     */
    private val userAgentString: String = userAgent.forAPIRequest

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        // header() replaces any same-named header already on the request instead of adding a
        // second value.
        val builder = request.newBuilder()
            .header("User-Agent", userAgentString)

        if (asJsonRequest) {
            builder.header("Content-Type", "application/json")
        }

        userSessionModel.networkCredential.run {
            val username = this.basicUsername
            val password = this.basicPassword

            // Basic auth is sent only when both parts are non-null; if either is missing, no
            // Authorization header is added.
            if (username != null && password != null) {
                builder.header("Authorization", Credentials.basic(username, password))
            }
        }

        // 認証が必要でAccess-Tokenヘッダーが指定されたAPIではRequestTokenをセットする
        if (needsAuth(request) && useAccessToken(request)) {
            // RequestTokenが無い場合は空文字を設定してリクエストは続行する
            val requestToken = userSessionModel.requestToken ?: ""
            builder.header("X-Cybozu-RequestToken", requestToken)
        }
        return chain.proceed(builder.build())
    }

    /**
     * Only the presence of the marker header counts; any value, even "false", triggers the check.
     */
    private fun needsAuth(request: Request): Boolean = request.header(NO_AUTH_HEADER_KEY) == null
    private fun useAccessToken(request: Request): Boolean = request.header(ACCESS_TOKEN_HEADER_KEY) != null

    companion object {
        const val NO_AUTH_HEADER = "No-Authentication: true"
        const val NO_AUTH_HEADER_KEY = "No-Authentication"
        const val ACCESS_TOKEN_HEADER = "Access-Token: true"
        const val ACCESS_TOKEN_HEADER_KEY = "Access-Token"
    }
}
