/*
 * Extends the JDK cookie manager so it also keeps each host's latest response headers for the
 * WebView.
 */
package com.cybozu.mobile.rw.domainimpl.platform

import com.cybozu.mobile.slash.domain.compatibility.CBMURL
import com.cybozu.mobile.slash.domain.model.general.UserSessionModel

import java.net.CookieManager
import java.net.URI
import java.util.Collections
import java.util.HashMap

class RWCookieManager(userSessionModel: UserSessionModel) : CookieManager() {
    private var responseHeadersMap: HashMap<String, Map<String, List<String>>?> = hashMapOf()

    init {
        userSessionModel.userCredential.tfaTrustedCookie?.let {
            // Seeds the store with tfaTrustedCookie as a Set-Cookie header for the destination
            // origin.
            this.put(URI(userSessionModel.destinationOrigin), Collections.singletonMap("Set-Cookie", mutableListOf(it)))
        }
    }

    override fun put(uri: URI?, responseHeaders: Map<String, MutableList<String>>?) {
        // A later put for the same host replaces its earlier headers.
        uri?.let { responseHeadersMap.put(it.host, responseHeaders) }
        super.put(uri, responseHeaders)
    }

    fun getCookieValues(uri: CBMURL): List<String>? {
        // Flattens the values of every header name kept for the host; an unknown host gives null.
        return responseHeadersMap[uri.host]?.values?.flatten()
    }
}
