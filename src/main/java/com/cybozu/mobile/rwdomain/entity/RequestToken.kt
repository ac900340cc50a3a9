/*
 * Pairs a redirect string with a request token, compared by value.
 */
package com.cybozu.mobile.rwdomain.entity

data class RequestToken(val redirect: String, val requestToken: String)
