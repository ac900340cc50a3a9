package com.cybozu.mobile.rwdomain.platform

/**
 * Asks the user for runtime permissions; true when every one was granted.
 */
interface PermissionRequester {
    /**
     * False if any one permission is denied; suspends until the user answers.
     */
    suspend fun request(permissions: Array<String>): Boolean
}
