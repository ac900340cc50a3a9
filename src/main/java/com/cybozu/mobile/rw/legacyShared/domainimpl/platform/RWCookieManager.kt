/*
 * Stores cookies as the JDK CookieManager does and also keeps the last response headers per host,
 * which getCookieValues reads. At construction, the credential's tfaTrustedCookie, if present,
 * goes through put as a Set-Cookie header for the session origin.
 */
package com.cybozu.mobile.rw.legacyShared.domainimpl.platform

import com.cybozu.mobile.slash.domain.compatibility.CBMURL
import com.cybozu.mobile.slash.domain.model.general.UserSessionModel
import java.net.CookieManager
import java.net.URI
import java.util.Collections

class RWCookieManager(userSessionModel: UserSessionModel) : CookieManager() {
    private val responseHeadersMap = HashMap<String, Map<String, List<String>>?>()

    init {
        userSessionModel.userCredential.tfaTrustedCookie?.let {
            put(URI(userSessionModel.destinationOrigin), Collections.singletonMap("Set-Cookie", mutableListOf(it)))
        }
    }

    override fun put(uri: URI?, responseHeaders: Map<String, List<String>>?) {
        uri?.let {
            // A later response for the same host replaces the earlier entry, even when its headers
            // are null.
            responseHeadersMap[it.host] = responseHeaders
        }
        super.put(uri, responseHeaders)
    }

    // Returns the Set-Cookie values last recorded for the URL's host
    fun getCookieValues(uri: CBMURL) =
        responseHeadersMap[uri.host]?.filterKeys { it.equals("Set-Cookie", ignoreCase = true) }?.values?.flatten()
}
