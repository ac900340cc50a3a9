/*
 * Clears cached data: all of it, one host's user data, or expired entries.
 */
package com.cybozu.mobile.rwdomain.platform

interface CacheManager {
    fun clearCache()
    fun clearUserCache(host: String)
    fun clearExpiredCache()
}
