/*
 * Logs in with a username, a password and an optional two-factor token, emitting AuthInfo.
 */
package com.cybozu.mobile.rwdomain.repository

import com.cybozu.mobile.rwdomain.entity.AuthInfo
import io.reactivex.Single

interface AuthRepository {

    fun login(username: String, password: String, twoFactorToken: String?): Single<AuthInfo>

}
