/*
 * Gives the outcome of a push permission request: granted or refused.
 */
package com.cybozu.mobile.rwdomain.platform

enum class PushAuthorization {
    GRANTED,
    REFUSED,
}
