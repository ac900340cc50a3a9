/*
 * Describes a connection: url and credentials are required, while pfx, basic and tfaTrustedCookie
 * values may be null.
 */
package com.cybozu.mobile.rwdomain.entity

interface ConnectionSetting {
    val url: String
    val username: String
    val password: String
    val pfxBase64: String?
    val pfxPassword: String?
    val basicUsername: String?
    val basicPassword: String?
    val tfaTrustedCookie: String?
}
