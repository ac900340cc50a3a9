/*
 * Holds login form input and works out which kind of login request it stands for.
 */
package com.cybozu.mobile.slash.domain.entity

/** Contains required parameters for login */
data class LoginParameter(val username: String, val password: String, val newPassword: String?,
                          val retypePassword: String?, val twoFactorToken: String?)
{
    /**
     * A non-null twoFactorToken wins over everything else. Otherwise, any non-null newPassword or
     * retypePassword means ResetPassword; for example, newPassword "x" alone gives ResetPassword.
     * All three null gives UsernamePassword.
     */
    val loginRequestType: LoginRequestType
        get()
        {
            return if (twoFactorToken == null && newPassword == null && retypePassword == null)
            {
                LoginRequestType.UsernamePassword
            }
            else if (twoFactorToken == null)
            {
                LoginRequestType.ResetPassword
            }
            else
            {
                LoginRequestType.TwoFactorToken
            }
        }
}
