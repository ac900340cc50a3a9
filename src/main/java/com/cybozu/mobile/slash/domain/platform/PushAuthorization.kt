/*
 * Outcome of a push permission request, as emitted by requestPushAuthorization.
 */
package com.cybozu.mobile.slash.domain.platform

enum class PushAuthorization {
    GRANTED,
    REFUSED
}
