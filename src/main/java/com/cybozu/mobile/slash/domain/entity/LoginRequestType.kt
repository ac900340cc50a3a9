/*
 * The three kinds of login request picked by LoginParameter.loginRequestType.
 */
package com.cybozu.mobile.slash.domain.entity

enum class LoginRequestType
{
    UsernamePassword,
    ResetPassword,
    TwoFactorToken
}
