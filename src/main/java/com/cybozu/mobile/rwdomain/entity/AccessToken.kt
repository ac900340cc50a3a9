package com.cybozu.mobile.rwdomain.entity

/**
 * Wraps the raw token string; equality compares only this value.
 */
data class AccessToken(val token: String)
