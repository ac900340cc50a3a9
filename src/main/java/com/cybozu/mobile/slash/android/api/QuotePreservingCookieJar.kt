package com.cybozu.mobile.slash.android.api

import java.net.CookieHandler
import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl

/**
 * A [CookieJar] over a [CookieHandler] that sends each cookie value back exactly as it was set,
 * surrounding double quotes included.
 */
class QuotePreservingCookieJar(private val cookieHandler: CookieHandler) : CookieJar {

    override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
        val headers = cookies.map { it.toString() }
        cookieHandler.put(url.toUri(), mapOf("Set-Cookie" to headers))
    }

    override fun loadForRequest(url: HttpUrl): List<Cookie> {
        val headers = cookieHandler.get(url.toUri(), emptyMap())
        return headers
            .filterKeys { it.equals("Cookie", ignoreCase = true) || it.equals("Cookie2", ignoreCase = true) }
            .values
            .flatten()
            .flatMap { header -> header.split(';') }
            .mapNotNull { pair ->
                val separator = pair.indexOf('=')
                val name = (if (separator < 0) pair else pair.substring(0, separator)).trim()
                if (name.isEmpty()) return@mapNotNull null
                val value = if (separator < 0) "" else pair.substring(separator + 1).trim()
                Cookie.Builder().name(name).value(value).domain(url.host).build()
            }
    }
}
