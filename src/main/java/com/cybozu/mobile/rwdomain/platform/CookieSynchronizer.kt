package com.cybozu.mobile.rwdomain.platform

import com.cybozu.mobile.slash.domain.compatibility.CBMURL

/**
 * Copies the API client's cookies for a URL into the WebView.
 */
interface CookieSynchronizer {
    /**
     * Run before the WebView loads url, or the page goes without these cookies.
     */
    fun synchronize(url: CBMURL)
}
