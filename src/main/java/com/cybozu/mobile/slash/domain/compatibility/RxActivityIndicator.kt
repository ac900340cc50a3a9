/*
 * Defines an indicator with a loading stream and a transformer that tracks work. The flatMap
 * overload drops elements that arrive while loading is true, or before loading has emitted at all,
 * and tracks each mapped observable.
 */
package com.cybozu.mobile.slash.domain.compatibility

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableTransformer
import io.reactivex.rxjava3.kotlin.withLatestFrom

interface RxActivityIndicator {
    val loading: Observable<Boolean>
    fun <T : Any> trackActivity(): ObservableTransformer<T, T>
}

// Skips elements while loading; otherwise runs the mapped observable with activity tracking.
fun <T: Any, R: Any> Observable<T>.flatMap(withLock: RxActivityIndicator, mapper: (T) -> Observable<out R>): Observable<R> =
    withLatestFrom(withLock.loading)
        .filter { !it.second }
        .flatMap { (e, _) -> mapper(e).compose(withLock.trackActivity()) }
