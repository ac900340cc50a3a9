/*
 * Holds a ConnectionSetting as plain immutable constructor properties, visible only inside this
 * module.
 */
package com.cybozu.mobile.rwdomain.entity

/**
 * Each value, nulls included, is stored exactly as passed; as a plain class it compares by
 * identity, not by field values.
 */
internal class ConnectionSettingImpl(override val url: String,
                                     override val username: String,
                                     override val password: String,
                                     override val pfxBase64: String?,
                                     override val pfxPassword: String?,
                                     override val basicUsername: String?,
                                     override val basicPassword: String?,
                                     override val tfaTrustedCookie: String?) : ConnectionSetting
