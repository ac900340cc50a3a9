package com.cybozu.mobile.slash.android.api

import java.net.CookieHandler
import java.util.concurrent.ConcurrentHashMap
import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl

/**
 * A [CookieJar] over a [CookieHandler] that sends each cookie value back exactly as the server
 * set it. java.net's cookie parsing drops the double quotes around a value, so the quoted form is
 * kept aside and put back when the handler hands the cookie out again.
 */
class QuotePreservingCookieJar(private val cookieHandler: CookieHandler) : CookieJar {
    private val quotedValues = ConcurrentHashMap<String, String>()

    override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
        cookies.forEach { cookie ->
            val key = "${cookie.domain}/${cookie.name}"
            // At least two characters, so a lone `"` is not kept as a quoted value.
            if (cookie.value.length >= 2 && cookie.value.startsWith('"') && cookie.value.endsWith('"')) {
                quotedValues[key] = cookie.value
            } else {
                // An unquoted value drops a stored quoted one, so a stale form never comes back.
                quotedValues.remove(key)
            }
        }
        cookieHandler.put(url.toUri(), mapOf("Set-Cookie" to cookies.map { it.toString() }))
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
                // Matches by name, host suffix and value with or without quotes: a stored `"abc"`
                // matches "abc" handed back.
                val quoted = quotedValues.entries.firstOrNull { (key, raw) ->
                    key.substringAfterLast('/') == name && url.host.endsWith(key.substringBeforeLast('/')) &&
                        (raw == value || raw == "\"$value\"")
                }?.value
                // Each cookie is rebuilt with the request host as its domain; other attributes are
                // not carried over.
                Cookie.Builder().name(name).value(quoted ?: value).domain(url.host).build()
            }
    }
}
