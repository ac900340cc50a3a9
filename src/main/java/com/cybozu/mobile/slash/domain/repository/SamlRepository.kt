/*
 * SAML mobile sign-in steps: create a secret, request a token with it, then authenticate using
 * both the token and that same secret.
 */
package com.cybozu.mobile.slash.domain.repository

import com.cybozu.mobile.slash.domain.entity.SamlMobileAuthInfo
import com.cybozu.mobile.slash.domain.entity.SamlMobileToken
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single

interface SamlRepository {
    fun generateSecret(): String
    fun requestToken(secret: String): Observable<SamlMobileToken>
    fun auth(token: SamlMobileToken, secret: String): Single<SamlMobileAuthInfo>
}
