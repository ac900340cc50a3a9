/*
 * Checks a URL's status with optional basic auth, emitting UseSaml over RxJava 3.
 */
package com.cybozu.mobile.slash.domain.repository

import io.reactivex.rxjava3.core.Observable

interface PingRepository {
    data class BasicAuth(val username: String, val password: String)

    fun status(url: String, basicAuth: BasicAuth?): Observable<UseSaml>
}
