/*
 * Login request body with username, password and two nullable two-factor fields.
 */
package com.cybozu.mobile.rw.api.slash.auth

data class LoginInputForm(
    val username: String,
    val password: String,
    val tfaPassword: String?,
    val registerTfaTrustedDevice: Boolean?
) {

}
