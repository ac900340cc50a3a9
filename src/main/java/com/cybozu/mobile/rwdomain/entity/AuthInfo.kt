/*
 * Exposes the authenticated KintoneUser and an optional tfaTrustedCookie string.
 */
package com.cybozu.mobile.rwdomain.entity

interface AuthInfo {

    val authedUser: KintoneUser
    val tfaTrustedCookie: String?
}
