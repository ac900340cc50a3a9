/*
 * Per-connection state: a fixed connection setting and session, plus a mutable, nullable login
 * user.
 */
package com.cybozu.mobile.rwdomain.foundation

import com.cybozu.mobile.rwdomain.entity.ConnectionSetting
import com.cybozu.mobile.rwdomain.entity.KintoneUser

interface UserDataHolder {
    val connectionSetting: ConnectionSetting

    val userSession: UserSession

    var loginUser: KintoneUser?
}
