/*
 * Factory for URL objects, connection settings and activity indicators, so callers build these
 * without naming the implementing classes.
 */
package com.cybozu.mobile.rwdomain.compatibility

import com.cybozu.mobile.rwdomain.entity.ConnectionSetting

// TODO それっぽい名前に変更すること
interface Builder {
    fun rwURL(string: String): RWURL?
    fun rwURL(baseURL: String, relativeURL: String): RWURL?
    fun rwURLReplace(baseURL: String, afterPathURL: String): RWURL?
    fun connectionSetting(url: String, username: String, password: String,
                          pfxBase64: String?, pfxPassword: String?,
                          basicUsername: String?, basicPassword: String?): ConnectionSetting
    /**
     * Each call may hand back a separate indicator with its own loading state.
     */
    fun rxActivityIndicator(): RxActivityIndicator
}
