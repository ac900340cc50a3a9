/*
 * Adds the optional username, PFX certificate and basic-auth credentials to login input.
 */
package com.cybozu.mobile.rwdomain.model.login

interface UsernamePasswordInputInput : ConnectionSettingModelInput {

    val username: String?

    val pfxBase64: String?
    val pfxPassword: String?
    val basicUsername: String?
    val basicPassword: String?

}
