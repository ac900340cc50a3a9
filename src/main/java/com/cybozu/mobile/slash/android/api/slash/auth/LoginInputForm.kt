/*
 * Request body for the login endpoint; the nullable fields carry two-factor and password-change
 * data.
 */
package com.cybozu.mobile.slash.android.api.slash.auth

internal data class LoginInputForm(
    val username: String,
    val password: String,
    val tfaPassword: String?,
    val registerTfaTrustedDevice: Boolean?,
    val newPassword: String?,
    val retypePassword: String?
)
