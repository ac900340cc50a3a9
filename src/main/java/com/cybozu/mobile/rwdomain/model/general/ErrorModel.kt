/*
 * Broadcasts errors: fire pushes a Throwable into a PublishSubject exposed read-only as error, so
 * subscribers see only errors fired after they subscribe.
 */
package com.cybozu.mobile.rwdomain.model.general

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

class ErrorModel {
    private val errorRelay = PublishSubject.create<Throwable>()

    internal val error: Observable<Throwable>
        get() = errorRelay

    fun fire(error: Throwable) {
        errorRelay.onNext(error)
    }
}
