package com.cybozu.mobile.rwdomain.foundation

import com.cybozu.mobile.slash.domain.compatibility.CBMURL

/**
 * アプリ遷移全般を担う
 *
 * @see URLRouter
 */
interface Navigator {

  fun url(relativeUrl: String): CBMURL?

  /**
   * リンクを作成する
   *
   * @param relativeUrl    相対パスもフルパスも
   * @param appendQuery    クエリーを追加する
   * @param target         ワーキングスキーム
   * @return CBMURL
   */
  fun url(
    relativeUrl: String,
    appendQuery: Map<String, String>?,
    target: NavigatorTarget
  ): CBMURL?

  /**
   * 指定したPATHを開く。
   *
   * @param path  /a/b/c も rw://kintone.xxx も https://kintone.xxx もOK
   */
  fun open(path: String)

  fun open(url: CBMURL)

  /**
   * https links on the session's own domain become rw links; all other URLs are returned
   * unchanged.
   */
  fun convertDeepLinkToLocalSchema(url: CBMURL): CBMURL
  fun convertToUserSessionUrl(fromURLString: String): CBMURL?
  fun isOwnDomain(url: CBMURL): Boolean
  fun isDownloadDo(url: CBMURL): Boolean
  fun isGuestRegister(url: CBMURL): Boolean
  fun kintoneContentPath(url: CBMURL): String?
  fun isSlashSettingsPath(url: CBMURL): Boolean
  fun isSlashUsersPath(url: CBMURL): Boolean
}
