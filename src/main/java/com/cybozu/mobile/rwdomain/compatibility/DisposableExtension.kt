/*
 * Adds a Disposable to a CompositeDisposable so both are disposed together.
 */
package com.cybozu.mobile.rwdomain.compatibility

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

fun Disposable.disposed(by: CompositeDisposable) {
        by.add(this)
 }
