/*
 * Maps the login error code strings to enum constants through a linear lookup.
 */
package com.cybozu.mobile.slash.domain.entity

/**
 * Each constant holds the exact code string that from compares against.
 */
enum class LoginAPIError(val code: String)
{
    InvalidInput("CB_VA01"),
    ExpiredPassword("CB_PE01"),
    LegacyPassword("CB_PL01"),
    AccountLocked("CB_US02"),
    IllegalClientCertificate("SLASH_IL06"),
    TemporaryPassword("SLASH_PA02"),
    TwoFactorAuthRequired("CB_TW01"),
    TwoFactorAuthFailed("CB_TO01"),
    SamlAuthRequired("CB_SA01"),
    IllegalPasswordCharacter("CB_IL12"),
    PasswordNotChanged("CB_PA01"),
    ViolateAlphaNumPolicy("CB_VI01"),
    ViolateAlphaNumSignPolicy("CB_VI02"),
    ViolateSameUsernameAndPasswordPolicy("CB_VI03"),
    ViolateMinLengthPolicy("CB_VI04"),
    ViolateHistoryPolicy("CB_VI05");

    companion object
    {
        // Scans the constants in declaration order and returns the first whose code matches
        // exactly, with case counting. For example, "CB_TW01" gives TwoFactorAuthRequired, while
        // an unlisted code such as "CB_XX99" gives null, so callers must handle null.
        fun from(code: String): LoginAPIError?
        {
            for (status in LoginAPIError.values())
            {
                if (code == status.code)
                {
                    return status
                }
            }
            return null
        }
    }
}
