/*
 * Derives the session from the same connection setting at construction; the login user stays null
 * until it is assigned.
 */
package com.cybozu.mobile.rwdomain.foundation

import com.cybozu.mobile.rwdomain.entity.ConnectionSetting
import com.cybozu.mobile.rwdomain.entity.KintoneUser

class UserDataHolderImpl(override val connectionSetting: ConnectionSetting) : UserDataHolder {
    override var loginUser: KintoneUser? = null

    override val userSession: UserSession = UserSessionImpl(connectionSetting)
}
