/*
 * Declares what a browser screen's component provides: the browser and basic-auth view models,
 * plus the user singleton they are built from, with teardown through Component.
 */
package com.cybozu.mobile.rw.fabric.di

import com.cybozu.mobile.rw.legacyShared.fabric.di.Component
import com.cybozu.mobile.rw.legacyShared.fabric.di.UserSingletonComponent
import com.cybozu.mobile.rwdomain.model.browser.BrowserViewModel
import com.cybozu.mobile.slash.domain.model.login.BasicAuthViewModel

interface BrowserComponent : Component {
    val browserViewModel: BrowserViewModel
    val basicAuthViewModel: BasicAuthViewModel

    val userSingleton: UserSingletonComponent
}
