/*
 * Extends the session model with a settable request token and modify methods that take a username
 * and password, a tfaTrustedCookie, or Basic credentials.
 */
package com.cybozu.mobile.slash.domain.model.general

interface UserSessionModelInternal : UserSessionModel {
    override var requestToken: String?

    fun modify(username: String, password: String)

    fun modify(tfaTrustedCookie: String)

    fun modifyBasic(basicUsername: String, basicPassword: String)
}
