/*
 * Lets an implementer satisfy Disposable by passing dispose and isDisposed on to its own
 * disposeBag.
 */
package com.cybozu.mobile.rwdomain.compatibility

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

interface DisposableModel: Disposable {
    val disposeBag: CompositeDisposable

    override fun dispose() = disposeBag.dispose()

    override fun isDisposed(): Boolean  = disposeBag.isDisposed()
}
