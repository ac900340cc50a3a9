/*
 * Exposes the given ErrorModel's error stream, which is read once when the object is constructed.
 */
package com.cybozu.mobile.slash.domain.model.general

import io.reactivex.rxjava3.core.Observable

class GeneralViewModel(private val errorModel: ErrorModel) {
    val error: Observable<Throwable> = errorModel.error
}
