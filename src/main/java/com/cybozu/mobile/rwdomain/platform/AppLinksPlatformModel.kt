package com.cybozu.mobile.rwdomain.platform

import com.cybozu.mobile.slash.domain.compatibility.CBMURL
import io.reactivex.rxjava3.core.Observable

/**
 * Holds the App Link that the app was opened with until it is handled or cleared.
 */
interface AppLinksPlatformModel {
    val appLinks: Observable<CBMURL>
    fun fire(url: CBMURL)
    /**
     * Call once a link is handled, so it is not handled again.
     */
    fun clearAppLinks()
}
