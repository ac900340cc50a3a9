package com.cybozu.mobile.slash.domain.compatibility

import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable

/**
 * An object that needs to stop async/sync jobs on/before destroy equals to dispose.
 */
interface DisposableModel : Disposable {

    /**
     * CompositeDisposable required for dispose on a model destruction.
     */
    val disposeBag: CompositeDisposable

    /**
     * Disposing the model disposes every job added to its bag.
     */
    override fun isDisposed(): Boolean = disposeBag.isDisposed
    override fun dispose() { disposeBag.dispose() }
}
