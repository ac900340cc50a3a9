/*
 * Builds the user-agent strings for API requests and for browser views from a service key, the
 * app's short version and the device's system string.
 */
package com.cybozu.mobile.slash.domain.foundation

import com.cybozu.mobile.slash.domain.platform.AppState
import com.cybozu.mobile.slash.domain.platform.Device

class UserAgent(servicePropertyKey: String, appState: AppState, device: Device) {

    val forAPIRequest: String

    init {
        // Example: key "svc", version "1.2" and system "Android 14" give "svc/1.2 (Android 14)".
        // getForBrowser puts its argument and a space in front of this string.
        forAPIRequest = "${servicePropertyKey}/${appState.shortVersion} (${device.systemString})"
    }

    fun getForBrowser(from: String): String {
        return "$from $forAPIRequest"
    }
}
