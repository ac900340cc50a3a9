package com.cybozu.mobile.slash.domain.entity

/**
 * Represents the successful SAML login information.
 *
 * @property code An authorization code
 * @property requestToken The request token.
 */
interface SamlMobileAuthInfo
{
    // Both fields are mutable so they can be filled after construction.
    var code: String
    var requestToken: String
}
