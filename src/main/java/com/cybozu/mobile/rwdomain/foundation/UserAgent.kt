/*
 * Composes user-agent strings from the app's short version and the device's system string.
 */
package com.cybozu.mobile.rwdomain.foundation

import com.cybozu.mobile.rwdomain.platform.ApplicationModel
import com.cybozu.mobile.rwdomain.platform.Device

class UserAgent(applicationModel: ApplicationModel, device: Device) {

    private companion object {
        var USER_AGENT_PROPERTY_KEY = "kintone_mobile"
    }

    val forAPIRequest: String
    init {
        forAPIRequest = "$USER_AGENT_PROPERTY_KEY/${applicationModel.shortVersion} (${device.systemString})"
    }

    /**
     * Puts the given agent first, then one space, then the API agent.
     */
    fun getForBrowser(from: String): String = "$from $forAPIRequest"
}
