/*
 * Carries out platform cache operations: clearCache clears the WebView client-certificate choices,
 * and the per-user operations pass a UUID to the shared user-singleton component manager.
 */
package com.cybozu.mobile.rw.legacyShared.domainimpl.platform

import android.webkit.WebView
import com.cybozu.mobile.rw.legacyShared.fabric.di.UserSingletonComponentManagerProvider
import com.cybozu.mobile.slash.domain.platform.CacheManager

class CacheManagerImpl : CacheManager {
    /**
     * Fetched once at construction, so all calls on this instance go to the same manager.
     */
    private val userSingletonComponentManager = UserSingletonComponentManagerProvider.getInstance()
    override fun clearCache() {
        // Null means no callback is run once clearing finishes.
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
