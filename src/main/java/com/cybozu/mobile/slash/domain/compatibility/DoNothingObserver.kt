/*
 * Swallows every signal, including errors, so a stream can be subscribed to for its side effects
 * alone.
 */
package com.cybozu.mobile.slash.domain.compatibility

import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.Disposable

internal class DoNothingObserver<T : Any> : Observer<T> {
    override fun onError(e: Throwable) {}
    override fun onComplete() {}
    override fun onNext(t: T) {}
    override fun onSubscribe(d: Disposable) {}
}
