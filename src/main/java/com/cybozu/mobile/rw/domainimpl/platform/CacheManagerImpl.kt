/*
 * Bridges cache operations to the WebView and to per-user singleton components keyed by a UUID
 * string.
 */
package com.cybozu.mobile.rw.domainimpl.platform

import android.webkit.WebView

import com.cybozu.mobile.rw.fabric.RWApplication
import com.cybozu.mobile.rw.fabric.di.UserSingletonComponentManager
import com.cybozu.mobile.slash.domain.platform.CacheManager

/**
 * 永続化されたデータを削除する
 */
class CacheManagerImpl : CacheManager {
    /**
     * Read once at construction; the non-null assertion throws if the application has not set this
     * manager yet.
     */
    private val userSingletonComponentManager: UserSingletonComponentManager = RWApplication.userSingletonComponentManager!!
    override fun clearCache() {
        // Clears WebView client certificate choices; null means no completion callback.
        WebView.clearClientCertPreferences(null)
    }

    override fun fixUserSingleton(uuid: String) {
        userSingletonComponentManager.fix(uuid)
    }

    override fun clearUserCache(uuid: String) {
        userSingletonComponentManager.remove(uuid)
    }

    override fun clearExpiredCache() {
        TODO("not implemented")
    }
}
