package com.cybozu.mobile.slash.domain.model.general

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.subjects.PublishSubject

/**
 * Provide generic stream of general errors.
 */
class ErrorModel {
    /**
     * PublishSubject keeps no history, so subscribers only see errors fired after they subscribe.
     */
    private val errorSubject = PublishSubject.create<Throwable>()

    /**
     * This stream is hot.
     */
    val error: Observable<Throwable>
        get() = errorSubject

    fun fire(error: Throwable) {
        errorSubject.onNext(error)
    }
}
