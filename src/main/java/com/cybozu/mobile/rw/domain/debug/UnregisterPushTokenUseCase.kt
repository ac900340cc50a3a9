/*
 * Delegates push token unregistration to the platform model, passing no token and returning
 * nothing.
 */
package com.cybozu.mobile.rw.domain.debug

import com.cybozu.mobile.slash.domain.platform.PushNotificationPlatformModel

class UnregisterPushTokenUseCase(
    private val pushNotificationPlatformModel: PushNotificationPlatformModel,
) {
    operator fun invoke() {
        pushNotificationPlatformModel.unregisterPushToken()
    }
}
