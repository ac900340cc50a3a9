/*
 * Mutable data class holding a SAML mobile auth code and request token.
 */
package com.cybozu.mobile.slash.android.domainimpl.entity

import com.cybozu.mobile.slash.domain.entity.SamlMobileAuthInfo

data class SamlMobileAuthInfoImpl(override var code: String,
                                  override var requestToken: String): SamlMobileAuthInfo
