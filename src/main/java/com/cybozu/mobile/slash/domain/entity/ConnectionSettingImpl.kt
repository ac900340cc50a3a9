/*
 * Immutable connection setting that implements every credential property, with defaults so
 * ConnectionSettingImpl() gives an empty url, SAML off and all other values null.
 */
package com.cybozu.mobile.slash.domain.entity

/**
 * As a data class, its equals and copy cover all nine properties, including the passwords and the
 * trusted cookie.
 */
data class ConnectionSettingImpl(override val url: String = "",
                                 override val useSaml: Boolean = false,
                                 override val username: String? = null,
                                 override val password: String? = null,
                                 override val pfxBase64: String? = null,
                                 override val pfxPassword: String? = null,
                                 override val basicUsername: String? = null,
                                 override val basicPassword: String? = null,
                                 override val tfaTrustedCookie: String? = null) : ConnectionSetting
