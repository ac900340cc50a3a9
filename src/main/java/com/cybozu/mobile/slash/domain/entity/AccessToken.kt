/*
 * Wraps a token string; instances compare by value as a data class.
 */
package com.cybozu.mobile.slash.domain.entity

data class AccessToken(val token: String)
