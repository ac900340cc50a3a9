/*
 * Declares a factory for connection settings, CBMURL values and activity indicators, so callers
 * get them without knowing their concrete types.
 */
package com.cybozu.mobile.slash.domain.compatibility

import com.cybozu.mobile.slash.domain.entity.ConnectionSetting

interface Builder {
    fun connectionSetting(url: String,
                          useSaml: Boolean,
                          username: String?,
                          password: String?,
                          pfxBase64: String?,
                          pfxPassword: String?,
                          basicUsername: String?,
                          basicPassword: String?,
                          tfaTrustedCookie: String?): ConnectionSetting

    /**
     * Each URL builder returns a nullable CBMURL, so callers must handle a null result.
     */
    fun cbmUrl(string: String): CBMURL?
    fun cbmUrl(baseURL: String, relativeURL: String): CBMURL?
    fun cbmUrlReplace(baseURL: String, afterPathURL: String): CBMURL?
    fun rxActivityIndicator(): RxActivityIndicator
}
