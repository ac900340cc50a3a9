/*
 * Copies the cookies that RWCookieManager holds for a URL into the WebView cookie store, so that
 * pages loaded in a WebView send them.
 */
package com.cybozu.mobile.rw.legacyShared.domainimpl.platform

import android.webkit.CookieManager
import com.cybozu.mobile.rwdomain.platform.CookieSynchronizer
import com.cybozu.mobile.slash.domain.compatibility.CBMURL

class CookieSynchronizerImpl(cookieManager: RWCookieManager) : CookieSynchronizer {
    private val webkitCookieManager: CookieManager = CookieManager.getInstance()
    private var rwCookieManager: RWCookieManager = cookieManager

    override fun synchronize(url: CBMURL) {
        val urlString = url.toURLString()
        // If the URL has no string form, or no cookies are stored for it, the WebView store is
        // left unchanged.
        if (urlString != null) {
            val cookieArray = rwCookieManager.getCookieValues(url) ?: return
            for (cookie in cookieArray) {
                // setCookie takes one cookie string per call, so each stored value is set in turn.
                webkitCookieManager.setCookie(urlString, cookie)
            }
        }
    }
}
