/*
 * Immutable value that pairs the authenticated KintoneUser with a nullable tfaTrustedCookie
 * string, implementing AuthInfo.
 */
package com.cybozu.mobile.rw.domainimpl.entity

import com.cybozu.mobile.rwdomain.entity.AuthInfo
import com.cybozu.mobile.rwdomain.entity.KintoneUser

data class AuthInfoImpl(
    override val authedUser: KintoneUser,
    override val tfaTrustedCookie: String?,
) : AuthInfo
