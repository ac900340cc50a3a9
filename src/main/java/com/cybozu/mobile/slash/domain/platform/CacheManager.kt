/*
 * Operations for removing cached data by expiry, by user uuid, or all at once, plus pinning one
 * user.
 */
package com.cybozu.mobile.slash.domain.platform

interface CacheManager {
    /**
     * 保存期間が過ぎたキャッシュを削除
     */
    fun clearExpiredCache()

    /**
     * 指定したuuidに紐づいたキャッシュを削除
     */
    fun clearUserCache(uuid: String)

    /**
     * すべてのキャッシュを削除
     */
    fun clearCache()

    /**
     * 指定したユーザーを単一ユーザーとして固定
     */
    fun fixUserSingleton(uuid: String)
}
