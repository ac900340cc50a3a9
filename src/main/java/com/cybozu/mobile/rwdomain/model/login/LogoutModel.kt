/*
 * Declares a logout operation whose Observable signals when logout ends.
 */
package com.cybozu.mobile.rwdomain.model.login

import io.reactivex.Observable

interface LogoutModel {
    fun logout(): Observable<Unit>
}
