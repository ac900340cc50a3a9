/*
 * Mutable holder of the login values for username and password input, starting empty or null.
 */
package com.cybozu.mobile.rw.view.setting

import com.cybozu.mobile.rwdomain.model.login.UsernamePasswordInputInput

class UsernamePasswordInputInputImpl : UsernamePasswordInputInput {

    override var urlString: String = ""

    override var username: String? = null

    override var basicUsername: String? = null

    override var basicPassword: String? = null

    /**
     * This holder has no password field.
     */
    override var pfxPassword: String? = null

    override var pfxBase64: String? = null
}
