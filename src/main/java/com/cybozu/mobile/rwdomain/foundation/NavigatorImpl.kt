/*
 * Builds and routes in-app links against the signed-in session's destination origin. url()
 * resolves a path on that origin, appends query items and sets the scheme per NavigatorTarget.
 * open() passes its result through convertDeepLinkToLocalSchema to URLRouter, so own-domain https
 * links are rewritten to the rw scheme before routing. The predicates classify URLs by domain or
 * path, and kintoneContentPath strips the /k and optional /guest/<id> prefix first.
 */
package com.cybozu.mobile.rwdomain.foundation

import com.cybozu.mobile.rwdomain.platform.URLRouter
import com.cybozu.mobile.slash.domain.compatibility.Builder
import com.cybozu.mobile.slash.domain.compatibility.CBMURL
import com.cybozu.mobile.slash.domain.compatibility.CBMURL.CBMQueryItem
import com.cybozu.mobile.slash.domain.compatibility.extract
import com.cybozu.mobile.slash.domain.foundation.DotcomUtility
import com.cybozu.mobile.slash.domain.model.general.UserSessionModel

import java.util.Locale

class NavigatorImpl constructor(
  private val urlRouter: URLRouter,
  private val userSessionModel: UserSessionModel,
  private val dotcomUtility: DotcomUtility,
  private val builder: Builder
) : Navigator {

  override fun url(
    relativeUrl: String,
    appendQuery: Map<String, String>?,
    target: NavigatorTarget
  ): CBMURL? {
    var url: CBMURL? = builder.cbmUrl(userSessionModel.destinationOrigin, relativeUrl)

    if (appendQuery != null) {
      // The given pairs are appended after the existing items, so a repeated key appears twice
      // instead of replacing the old value.
      var queryItems: MutableList<CBMQueryItem>? = url?.queryItems?.toMutableList()
      if (url == null || queryItems == null) {
        queryItems = ArrayList()
      }
      for (eachEntry in appendQuery.entries) {
        val queryItem = CBMQueryItem(eachEntry.key, eachEntry.value)
        queryItems.add(queryItem)
      }
      url?.queryItems = queryItems
    }

    when (target) {
      NavigatorTarget.CURRENT_TAB -> {
        run {
          url?.scheme = "rw"
          return url
        }
      }

      NavigatorTarget.NEW_TAB -> {
        run {
          url?.scheme = "rw-new"
          return url
        }
      }

      NavigatorTarget.ORIGINAL -> Unit
    }
    return url
  }

  override fun url(relativeUrl: String): CBMURL? =
    this.url(relativeUrl, null, NavigatorTarget.ORIGINAL)


  override fun open(path: String) {
    url(path, null, NavigatorTarget.CURRENT_TAB)?.let {
      open(it)
    }
  }

  override fun open(url: CBMURL) = urlRouter.open(this.convertDeepLinkToLocalSchema(url))

  override fun convertToUserSessionUrl(fromURLString: String): CBMURL? =
    builder.cbmUrlReplace(userSessionModel.destinationOrigin, fromURLString)

  override fun convertDeepLinkToLocalSchema(url: CBMURL): CBMURL {
    // Only https links are candidates; rw, rw-new, http and schemeless URLs pass through
    // unchanged.
    if (url.scheme?.lowercase(Locale.ROOT) != "https") {
      return url
    } else {
      if (this.isOwnDomain(url)) {
        // The full URL string is resolved again against the session origin with the rw scheme; if
        // that yields null, the original is kept.
        this.url(url.toURLString() ?: "", null, NavigatorTarget.CURRENT_TAB)?.let { to ->
          return to
        }
      }
    }
    return url
  }

  override fun isOwnDomain(url: CBMURL): Boolean {
    // Without a parsable session origin, no URL counts as own domain.
    val destinationURL =
      builder.cbmUrl(userSessionModel.destinationOrigin) ?: return false
    return dotcomUtility.equalDomain(url, destinationURL)
  }

  override fun isDownloadDo(url: CBMURL): Boolean {
    val path = this.kintoneContentPath(url) ?: return false
    // Example: /k/guest/5/api/file/download.do has content path /api/file/download.do, which
    // matches.
    val pattern = "^/api.*download\\.do.*".toRegex()
    return path.matches(pattern)
  }

  override fun isGuestRegister(url: CBMURL): Boolean {
    val path = this.kintoneContentPath(url) ?: return false
    return path.startsWith("/guest/register")
  }

  override fun kintoneContentPath(url: CBMURL): String? =
    url.path.extract("^/k(/guest(/\\d+)?)?(.*)", 3)

  /**
   * matches needs the whole path to fit, so /settings without a trailing slash is false.
   */
  override fun isSlashSettingsPath(url: CBMURL): Boolean = "^/settings/.*".toRegex().matches(url.path)
  override fun isSlashUsersPath(url: CBMURL): Boolean = "^/users/.*".toRegex().matches(url.path)
}
