package com.cybozu.mobile.slash.domain.entity

/**
 * Represents the request token and redirected url for Saml authentication.
 *
 * @property redirect a url for Saml authentication.
 * @property requestToken a token to be used as the 'RequestToken'
 * header value in subsequent calls.
 */
data class RequestToken(val redirect: String, val requestToken: String)
