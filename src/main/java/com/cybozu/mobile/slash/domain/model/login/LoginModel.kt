/*
 * Contract for a disposable login flow that emits AuthInfo and reports whether a network request
 * is in progress.
 */
package com.cybozu.mobile.slash.domain.model.login

import com.cybozu.mobile.slash.domain.entity.AuthInfo
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable

interface LoginModel : Disposable {
    var networkRequesting: Observable<Boolean>
    fun login(): Observable<AuthInfo>
}
