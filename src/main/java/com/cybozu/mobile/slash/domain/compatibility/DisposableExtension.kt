/*
 * Adds this disposable to the given CompositeDisposable, tying its lifetime to that bag.
 */
package com.cybozu.mobile.slash.domain.compatibility

import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable

fun Disposable.disposed(by: CompositeDisposable) {
    by.add(this)
}
