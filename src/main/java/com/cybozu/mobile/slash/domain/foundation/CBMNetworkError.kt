/*
 * Network failure kinds that CBMError.network wraps in a Throwable.
 */
package com.cybozu.mobile.slash.domain.foundation

sealed class CBMNetworkError {

    data class HTTP(val code: Int): CBMNetworkError()

    data class API(val code: String, val message: String): CBMNetworkError()

    /**
     * The object cases are singletons, so they can be matched with == or with is.
     */
    object SessionExpired: CBMNetworkError()

    object InvalidResponse: CBMNetworkError()
}
