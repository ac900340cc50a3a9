/*
 * Gives a settings screen the saved push token, with actions to copy it to the pasteboard or to
 * unregister it through the push notification platform model.
 */
package com.cybozu.mobile.rwdomain.model.general

import com.cybozu.mobile.rwdomain.entity.CheatConfig
import com.cybozu.mobile.slash.domain.compatibility.NopDisposableModel
import com.cybozu.mobile.slash.domain.platform.Device
import com.cybozu.mobile.slash.domain.platform.PushNotificationPlatformModel
import com.cybozu.mobile.slash.domain.repository.SettingRepository

class CheatConfigViewModel(
    private val device: Device,
    private val settingRepository: SettingRepository,
    private val pushNotificationPlatformModel: PushNotificationPlatformModel,
) : NopDisposableModel {
    /**
     * Loaded once when the model is built, so later token changes are not picked up; a null token
     * becomes an empty string.
     */
    val pushToken = settingRepository.loadApplicationData().currentPushToken.orEmpty()

    val cheatConfig: CheatConfig
        get() = TODO("unsupported")

    fun save() {
        TODO("unsupported")
    }

    fun unregisterPushToken() = pushNotificationPlatformModel.unregisterPushToken()

    fun copyPushToken() = device.setPasteBoardValue(pushToken)
}
