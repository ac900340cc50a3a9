/*
 * Adds a password property to UsernamePasswordInputInput.
 */
package com.cybozu.mobile.rwdomain.model.login

interface TwoFactorTokenInputInput : UsernamePasswordInputInput {
    val password: String
}
