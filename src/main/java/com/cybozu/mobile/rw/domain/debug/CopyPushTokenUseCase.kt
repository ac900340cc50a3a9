/*
 * Writes the given push token into the device's paste board value property.
 */
package com.cybozu.mobile.rw.domain.debug

import com.cybozu.mobile.slash.domain.platform.Device

class CopyPushTokenUseCase(
    private val device: Device,
) {
    operator fun invoke(pushToken: String) {
        device.pasteBoardValue = pushToken
    }
}
