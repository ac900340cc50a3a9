/*
 * Session access data: server URL, mutable token, and optional certificate and basic-auth
 * credentials.
 */
package com.cybozu.mobile.rwdomain.foundation

interface UserSession {
    val url: String

    var token: String

    val pfxBase64: String?

    val pfxPassword: String?

    val basicUsername: String?

    val basicPassword: String?
}
