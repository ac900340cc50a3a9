/*
 * Abstracts looking up one query parameter's value in a URL string.
 */
package com.cybozu.mobile.rwdomain.compatibility

interface UrlParser {
    fun getQueryParameter(urlString: String, key: String): String?
}
