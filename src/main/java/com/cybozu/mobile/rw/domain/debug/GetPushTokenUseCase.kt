/*
 * Reads the current push token from stored application data.
 */
package com.cybozu.mobile.rw.domain.debug

import com.cybozu.mobile.slash.domain.repository.SettingRepository

class GetPushTokenUseCase(
    private val settingRepository: SettingRepository,
) {
    operator fun invoke(): String {
        val pushToken = settingRepository.loadApplicationData().currentPushToken
        // A missing token becomes an empty string, so callers always get a non-null value.
        return if (pushToken == null) "" else pushToken
    }
}
