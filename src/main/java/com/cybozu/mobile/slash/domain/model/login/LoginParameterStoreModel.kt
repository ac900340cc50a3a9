/*
 * Accumulates login form values across steps and hands them out together as one LoginParameter.
 * store merges partial updates into the current values. reset reloads the username and password
 * from the session's saved credential and clears the other fields.
 */
package com.cybozu.mobile.slash.domain.model.login

import com.cybozu.mobile.slash.domain.compatibility.NopDisposableModel
import com.cybozu.mobile.slash.domain.entity.LoginParameter
import com.cybozu.mobile.slash.domain.model.general.UserSessionModel

class LoginParameterStoreModel(
    private val userSessionModel: UserSessionModel
): NopDisposableModel {
    var username: String
        private set
    var password: String
        private set
    var newPassword: String?
        private set
    var retypePassword: String?
        private set
    var twoFactorToken: String?
        private set

    /**
     * Fields start empty rather than from the session; call reset to prefill them.
     */
    init {
        username = ""
        password = ""
        newPassword = null
        retypePassword = null
        twoFactorToken = null
    }

    fun getLoginParameter() : LoginParameter {
        return LoginParameter(username, password, newPassword, retypePassword, twoFactorToken)
    }

    /**
     * A null argument keeps the current value, so store cannot clear a field; only reset nulls the
     * optional ones. For example, store(twoFactorToken = "123") changes only the token and leaves
     * username and password as they were.
     */
    fun store(
        username: String? = null,
        password: String? = null,
        newPassword: String? = null,
        retypePassword: String? = null,
        twoFactorToken: String? = null)
    {
        this.username = username ?: this.username
        this.password = password ?: this.password
        this.newPassword = newPassword ?: this.newPassword
        this.retypePassword = retypePassword ?: this.retypePassword
        this.twoFactorToken = twoFactorToken ?: this.twoFactorToken
    }

    fun reset() {
        // orEmpty maps a missing saved credential to "" so these fields stay non-null.
        username = userSessionModel.userCredential.username.orEmpty()
        password = userSessionModel.userCredential.password.orEmpty()
        newPassword = null
        retypePassword = null
        twoFactorToken = null
    }
}
