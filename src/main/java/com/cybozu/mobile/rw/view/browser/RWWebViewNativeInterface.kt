package com.cybozu.mobile.rw.view.browser

import android.content.Context
import com.cybozu.mobile.slash.domain.platform.Device

/**
 * The object that BrowserFragment adds to the WebView as "KintoneNativeAndroid". Pages reach the
 * app through its @JavascriptInterface methods; nothing in the app calls one yet, so it offers none.
 */
class RWWebViewNativeInterface(
    private val context: Context,
    private val device: Device
)
