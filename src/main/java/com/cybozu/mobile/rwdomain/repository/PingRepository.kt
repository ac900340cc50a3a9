package com.cybozu.mobile.rwdomain.repository

import com.cybozu.mobile.rwdomain.foundation.RWDomainError
import io.reactivex.Observable

interface PingRepository {
    /**
     * Credentials for servers that sit behind HTTP basic authentication.
     */
    data class BasicAuth(val username: String, val password: String)

    fun ping(url: String, basicAuth: BasicAuth?): Observable<Unit>
    /**
     * Maps a ping status code to a domain error.
     */
    fun getPingErrorType(code: Int): RWDomainError
}
