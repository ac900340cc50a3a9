/*
 * Logs out in stages: push unregistration, then the server logout through SlashRepository, then
 * local cleanup of settings, caches and credentials, which runs whether the server call completes
 * or errors.
 */
package com.cybozu.mobile.slash.domain.model.login

import com.cybozu.mobile.slash.domain.compatibility.Builder
import com.cybozu.mobile.slash.domain.compatibility.NopDisposableModel
import com.cybozu.mobile.slash.domain.model.general.UserSessionModel
import com.cybozu.mobile.slash.domain.model.pushnotification.PushNotificationConfigureModel
import com.cybozu.mobile.slash.domain.platform.CacheManager
import com.cybozu.mobile.slash.domain.repository.SettingRepository
import com.cybozu.mobile.slash.domain.repository.SlashRepository

import io.reactivex.rxjava3.core.Observable

public class LogoutModelImpl(
  private val userSessionModel: UserSessionModel,
  private val settingRepository: SettingRepository,
  private val slashRepository: SlashRepository,
  private val cacheManager: CacheManager,
  private val pushNotificationConfigureModel: PushNotificationConfigureModel,
  private val builder: Builder,
) : LogoutModel, NopDisposableModel {

  private fun didLogout() {
    settingRepository.clearConnectionSetting()
    // Reads the session uuid to pick the user cache, so it comes before clearUserCredential.
    cacheManager.clearUserCache(userSessionModel.uuid)
    userSessionModel.clearUserCredential()
    cacheManager.clearCache()
  }

  override fun logout(): Observable<Unit> {
    // Unregistration failures become Unit so the server logout still runs; doOnError still passes
    // any logout error downstream after cleanup.
    return pushNotificationConfigureModel.unregisterPushNotification()
      .onErrorReturnItem(Unit)
      .flatMap { slashRepository.logout() }
      .doOnError { didLogout() }
      .doOnComplete { didLogout() }
  }
}
