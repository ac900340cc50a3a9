/*
 * Logs out from the server, then wipes local state: the connection setting, the push notification
 * registration and the cache. The host is read from the session URL before the request is built.
 * Cleanup is attached to both completion and error.
 */
package com.cybozu.mobile.rwdomain.model.login

import com.cybozu.mobile.rwdomain.compatibility.Builder
import com.cybozu.mobile.rwdomain.foundation.UserDataHolder
import com.cybozu.mobile.rwdomain.model.pushnotification.PushNotificationConfigureModel
import com.cybozu.mobile.rwdomain.platform.CacheManager
import com.cybozu.mobile.rwdomain.repository.SettingRepository
import com.cybozu.mobile.rwdomain.repository.SlashRepository

import io.reactivex.Observable

internal class LogoutModelImpl( private val userDataHolder: UserDataHolder,
                                private val settingRepository: SettingRepository,
                                private val slashRepository: SlashRepository,
                                private val cacheManager: CacheManager,
                                private val pushNotificationConfigureModel: PushNotificationConfigureModel,
                                private val builder: Builder): LogoutModel {

    private fun clearData(host: String) {
        settingRepository.clearConnectionSetting()
        pushNotificationConfigureModel.unregisterPushNotification()
        cacheManager.clearCache()
    }

    /**
     * Nothing runs until the returned Observable is subscribed. If the subscription is disposed
     * before the logout ends, no cleanup happens.
     */
    override fun logout(): Observable<Unit> {

        // Either !! throws a NullPointerException if the session URL yields no URL or no host, and
        // this happens before any request is made.
        val host = builder.rwURL(userDataHolder.userSession.url)!!.host!!
        // Local data is cleared whether the server logout succeeds or fails
        return slashRepository.logout()
                .doOnError { clearData(host) }
                .doOnComplete { clearData(host) }
    }
}
