package com.cybozu.mobile.rwdomain.platform

import com.cybozu.mobile.slash.domain.compatibility.CBMURL
import io.reactivex.rxjava3.core.Observable

/**
 * Hands URLs that the app opens to the screen that handles them.
 */
interface URLRouter {
    /**
     * Screens subscribe here to receive each URL passed to open.
     */
    val requestUrl: Observable<CBMURL>
    fun open(url: CBMURL)
}
