/*
 * Reads the URL, certificate and basic-auth values from a connection setting once, when
 * constructed; afterwards only the token can be reassigned.
 */
package com.cybozu.mobile.rwdomain.foundation

import com.cybozu.mobile.rwdomain.entity.ConnectionSetting

class UserSessionImpl(connectionSetting: ConnectionSetting) : UserSession {
    override val url: String

    /**
     * Empty until a token is assigned.
     */
    override var token: String = ""

    override val pfxBase64: String?

    override val pfxPassword: String?

    override val basicUsername: String?

    override val basicPassword: String?

    init {
        url = connectionSetting.url
        pfxBase64 = connectionSetting.pfxBase64
        pfxPassword = connectionSetting.pfxPassword
        basicUsername = connectionSetting.basicUsername
        basicPassword = connectionSetting.basicPassword
    }
}
