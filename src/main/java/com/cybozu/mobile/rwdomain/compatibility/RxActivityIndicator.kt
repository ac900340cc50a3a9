/*
 * Tracks whether work is in progress and provides a flatMap that skips upstream items while that
 * work runs.
 */
package com.cybozu.mobile.rwdomain.compatibility

import io.reactivex.Observable
import io.reactivex.ObservableTransformer
import io.reactivex.functions.BiFunction

interface RxActivityIndicator {
    val loading: Observable<Boolean>
    fun <T> trackActivity(): ObservableTransformer<T, T>
}

/**
 * Busy中に flatMap 呼び出しを行わないようにするため、flatMap 呼び出しと同時に監視する。
 */
fun <T, R> Observable<T>.flatMap(
    withLock: RxActivityIndicator,
    mapper: (T) -> Observable<out R>)
        : Observable<R>
{
    // Items that arrive while loading is true, or before loading has emitted, are dropped rather
    // than queued.
    return withLatestFrom(withLock.loading, BiFunction { a, b -> Pair(a, b) })
        .filter { (_, loading) -> !loading }
        .flatMap { (model, _) ->
            mapper(model).compose(withLock.trackActivity())
        }
}
