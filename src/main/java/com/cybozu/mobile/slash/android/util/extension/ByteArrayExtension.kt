package com.cybozu.mobile.slash.android.util.extension

import android.util.Base64

/**
 * URL-safe alphabet without line breaks or padding.
 */
fun ByteArray.base64UrlEncodedString(): String =
    Base64.encodeToString(this, Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING)
