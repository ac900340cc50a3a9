/*
 * Network failure kinds: HTTP status, API code and message, expired session, or invalid response.
 */
package com.cybozu.mobile.rwdomain.foundation

sealed class RWNetworkError {
    data class HTTP(val code: Int): RWNetworkError()
    data class API(val code: String, val message: String): RWNetworkError()
    object SessionExpired: RWNetworkError()
    object InvalidResponse: RWNetworkError()
}
