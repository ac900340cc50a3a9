/*
 * A single logout operation, reported as an observable of Unit.
 */
package com.cybozu.mobile.slash.domain.repository

import io.reactivex.rxjava3.core.Observable

interface SlashRepository {
    fun logout(): Observable<Unit>
}
