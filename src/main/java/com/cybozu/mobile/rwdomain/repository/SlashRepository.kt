/*
 * Logs out, reporting the result as an Observable of Unit.
 */
package com.cybozu.mobile.rwdomain.repository

import io.reactivex.Observable

interface SlashRepository {
    fun logout(): Observable<Unit>
}
