/*
 * Supplies the Android implementations behind the domain-layer Builder factory: each method hands
 * its arguments straight to a concrete constructor or a CBMURLImpl factory, so URL parse failures
 * reach callers as null rather than as exceptions.
 */
package com.cybozu.mobile.slash.android.domainimpl.compatibility

import com.cybozu.mobile.slash.domain.compatibility.Builder
import com.cybozu.mobile.slash.domain.compatibility.CBMURL
import com.cybozu.mobile.slash.domain.compatibility.RxActivityIndicator
import com.cybozu.mobile.slash.domain.entity.ConnectionSetting
import com.cybozu.mobile.slash.domain.entity.ConnectionSettingImpl

/* Class responsible for constructing objects defined at Domain layer. */
class BuilderImpl: Builder {
    override fun rxActivityIndicator(): RxActivityIndicator {
        return RxActivityIndicatorImpl()
    }

    override fun connectionSetting(
        url: String,
        useSaml: Boolean,
        username: String?,
        password: String?,
        pfxBase64: String?,
        pfxPassword: String?,
        basicUsername: String?,
        basicPassword: String?,
        tfaTrustedCookie: String?
    ): ConnectionSetting {
        // Arguments are passed by position, so their order must match the ConnectionSettingImpl
        // constructor exactly; most are nullable Strings, so a swap would still compile.
        return ConnectionSettingImpl(url, useSaml, username, password, pfxBase64,  pfxPassword, basicUsername, basicPassword, tfaTrustedCookie)
    }

    override fun cbmUrl(string: String): CBMURL? {
        return CBMURLImpl.create(string)
    }

    /**
     * Resolves relativeURL against baseURL and returns null if either cannot be parsed.
     */
    override fun cbmUrl(baseURL: String, relativeURL: String): CBMURL? {
        return CBMURLImpl.create(baseURL, relativeURL)
    }

    override fun cbmUrlReplace(baseURL: String, afterPathURL: String): CBMURL? {
        return CBMURLImpl.replace(baseURL, afterPathURL)
    }
}
