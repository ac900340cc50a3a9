/*
 * Reads one query parameter from a URL string through Android's Uri parser, giving null when the
 * key is absent.
 */
package com.cybozu.mobile.rw.domainimpl.compatibility

import android.net.Uri

import com.cybozu.mobile.rwdomain.compatibility.UrlParser

class UrlParserImpl : UrlParser {
    override fun getQueryParameter(urlString: String, key: String): String? {
        return Uri.parse(urlString).getQueryParameter(key)
    }
}
