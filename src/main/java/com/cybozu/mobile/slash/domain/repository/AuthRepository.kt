/*
 * Login with given parameters and access-token retrieval, each returning a Single that emits one
 * result or an error.
 */
package com.cybozu.mobile.slash.domain.repository

import com.cybozu.mobile.slash.domain.entity.AccessToken
import com.cybozu.mobile.slash.domain.entity.AuthInfo
import com.cybozu.mobile.slash.domain.entity.LoginParameter
import io.reactivex.rxjava3.core.Single

interface AuthRepository {
    fun login(loginParameter: LoginParameter): Single<AuthInfo>

    fun getToken(): Single<AccessToken>
}
