/*
 * Exposes incoming app links that belong to the session's domain, rewritten onto the user-session
 * origin.
 */
package com.cybozu.mobile.rwdomain.model.applinks

import com.cybozu.mobile.rwdomain.foundation.Navigator
import com.cybozu.mobile.rwdomain.platform.AppLinksPlatformModel
import com.cybozu.mobile.slash.domain.compatibility.CBMURL
import com.cybozu.mobile.slash.domain.compatibility.compactMap

import io.reactivex.rxjava3.core.Observable

class AppLinksModel(
  appLinksPlatformModel: AppLinksPlatformModel,
  navigator: Navigator
) {
  val receivedUrl: Observable<CBMURL> = appLinksPlatformModel.appLinks.filter {
    navigator.isOwnDomain(it)
  }.compactMap {
    // Clearing runs only for own-domain links and before conversion, so foreign links never
    // trigger it.
    appLinksPlatformModel.clearAppLinks()
    return@compactMap it.toURLString()?.let { urlString -> navigator.convertToUserSessionUrl(urlString) }
  }
}
