package com.cybozu.mobile.rwdomain.compatibility

import io.reactivex.Observable
import io.reactivex.ObservableTransformer

/**
 * loading is true while any stream passed through trackActivity is running.
 */
interface RxActivityIndicator {
    val loading: Observable<Boolean>
    fun <T> trackActivity(): ObservableTransformer<T, T>
}
