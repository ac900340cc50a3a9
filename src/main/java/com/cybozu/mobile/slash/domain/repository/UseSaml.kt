/*
 * Wraps a single flag saying whether SAML is used.
 */
package com.cybozu.mobile.slash.domain.repository

data class UseSaml(
    val value: Boolean
)
