/*
 * Copies cookie strings recorded by RWCookieManager into the WebView's global cookie store for a
 * URL, so page loads carry them.
 */
package com.cybozu.mobile.rw.domainimpl.platform

import android.webkit.CookieManager

import com.cybozu.mobile.rwdomain.platform.CookieSynchronizer
import com.cybozu.mobile.slash.domain.compatibility.CBMURL

class CookieSynchronizerImpl(cookieManager: RWCookieManager) : CookieSynchronizer {
    /// WebViewのCookieManager
    private val webkitCookieManager = CookieManager.getInstance()

    /// WebViewに渡すCookie
    private var rwCookieManager = cookieManager

    override fun synchronize(url: CBMURL) {
        // Nothing is set if the URL has no string form or its host has no recorded headers.
        url.toURLString()?.let { webkitUrl ->
            rwCookieManager.getCookieValues(url)?.forEach { rwCookie ->
                webkitCookieManager.setCookie(webkitUrl, rwCookie)
            }
        }
    }
}
