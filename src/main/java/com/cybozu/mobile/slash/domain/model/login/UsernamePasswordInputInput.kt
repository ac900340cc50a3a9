/*
 * Declares a required URL string and a username that may be null.
 */
package com.cybozu.mobile.slash.domain.model.login

interface UsernamePasswordInputInput {
    val urlString: String

    val username: String?
}
