/*
 * Passes the ErrorModel's error stream through unchanged so views can observe errors here.
 */
package com.cybozu.mobile.rwdomain.model.general

import com.cybozu.mobile.slash.domain.model.general.ErrorModel
import io.reactivex.rxjava3.core.Observable

class GeneralViewModel(
    private val errorModel: ErrorModel
) {
    val error: Observable<Throwable> = errorModel.error
}
