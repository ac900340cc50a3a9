/*
 * A Disposable that always reports itself disposed and does nothing when disposed.
 */
package com.cybozu.mobile.slash.domain.compatibility

import io.reactivex.rxjava3.disposables.Disposable

interface NopDisposableModel : Disposable {
    override fun isDisposed(): Boolean = true
    override fun dispose() {}
}
