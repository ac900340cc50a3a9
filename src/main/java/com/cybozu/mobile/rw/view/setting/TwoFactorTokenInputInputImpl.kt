/*
 * Mutable holder of the login values for two-factor token input, each empty or null until set.
 */
package com.cybozu.mobile.rw.view.setting

import com.cybozu.mobile.rwdomain.model.login.TwoFactorTokenInputInput

class TwoFactorTokenInputInputImpl : TwoFactorTokenInputInput {

    override var urlString: String = ""

    override var username: String? = null

    /**
     * Unlike the optional credentials, the password is non-null and starts as an empty string.
     */
    override var password: String = ""

    override var basicUsername: String? = null

    override var basicPassword: String? = null

    override var pfxBase64: String? = null

    override var pfxPassword: String? = null
}
