/*
 * Disposable that does nothing on dispose and always reports being disposed.
 */
package com.cybozu.mobile.rwdomain.compatibility

import io.reactivex.disposables.Disposable

interface NopDisposableModel : Disposable {
    override fun dispose() {}
    override fun isDisposed(): Boolean  = true
}
