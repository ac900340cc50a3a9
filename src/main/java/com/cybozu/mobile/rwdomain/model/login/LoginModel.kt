/*
 * Declares a login operation that emits Unit when authentication finishes.
 */
package com.cybozu.mobile.rwdomain.model.login

import io.reactivex.Observable

interface LoginModel {
    fun login(): Observable<Unit>
}
