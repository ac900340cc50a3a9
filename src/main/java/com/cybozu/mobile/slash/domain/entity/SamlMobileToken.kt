package com.cybozu.mobile.slash.domain.entity

/**
 * The one-time token that the SAML callback carries.
 */
data class SamlMobileToken(val value: String)
