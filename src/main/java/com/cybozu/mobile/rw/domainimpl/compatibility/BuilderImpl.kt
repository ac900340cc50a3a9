/*
 * Serves as a factory that returns new Android-side implementations of the domain types. The URL
 * methods delegate to RWURLImpl's companion factories, which return null instead of throwing when
 * a string cannot be parsed.
 */
package com.cybozu.mobile.rw.domainimpl.compatibility

import com.cybozu.mobile.rwdomain.compatibility.Builder
import com.cybozu.mobile.rwdomain.compatibility.RWURL
import com.cybozu.mobile.rwdomain.compatibility.RxActivityIndicator
import com.cybozu.mobile.rwdomain.entity.ConnectionSetting
import com.cybozu.mobile.rwdomain.entity.ConnectionSettingImpl

class BuilderImpl: Builder {
    override fun rxActivityIndicator(): RxActivityIndicator {
        return RxActivityIndicatorImpl()
    }

    override fun connectionSetting(url: String, username: String, password: String, pfxBase64: String?, pfxPassword: String?, basicUsername: String?, basicPassword: String?): ConnectionSetting {
        // The final constructor argument is always null here, because this builder has no
        // parameter that could supply it.
        return ConnectionSettingImpl(url, username, password, pfxBase64, pfxPassword, basicUsername, basicPassword, null)
    }

    override fun rwURL(string: String): RWURL? {
        return RWURLImpl.create(string)
    }

    override fun rwURL(baseURL: String, relativeURL: String): RWURL? {
        return RWURLImpl.create(baseURL, relativeURL)
    }

    /**
     * The result keeps baseURL's scheme and authority but takes its path (or opaque part), query
     * and fragment from afterPathURL.
     */
    override fun rwURLReplace(baseURL: String, afterPathURL: String): RWURL? {
        return RWURLImpl.replace(baseURL, afterPathURL)
    }
}
