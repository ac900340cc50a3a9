package com.cybozu.mobile.slash.domain.entity

/**
 * Represents required information for the login user.
 *
 * @property requestToken user authentication request token.
 * @property tfaTrustedCookie the cookie value
 */
data class AuthInfo(val requestToken: String, val tfaTrustedCookie: String?)
