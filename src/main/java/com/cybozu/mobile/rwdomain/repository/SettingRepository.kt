/*
 * Persists app settings: application data, cheat config, and connection settings keyed by uuid and
 * saved with an optional two-factor trusted cookie. loadConnectionSetting may return null, and
 * loadEasySetting declares FileNotFoundException for its file path. verifyCertificate checks a
 * base64 PKCS#12 bundle against a password, and clearConnectionSetting removes the stored
 * connection setting.
 */
package com.cybozu.mobile.rwdomain.repository

import com.cybozu.mobile.rwdomain.compatibility.RWURL
import com.cybozu.mobile.rwdomain.entity.CheatConfig
import com.cybozu.mobile.rwdomain.entity.ConnectionSetting
import com.cybozu.mobile.rwdomain.entity.RWApplicationData
import java.io.FileNotFoundException

interface SettingRepository {

    fun loadApplicationData(): RWApplicationData
    fun loadConnectionSetting(uuid: String): ConnectionSetting?
    fun loadCheatConfig(): CheatConfig

    fun save(applicationData: RWApplicationData)
    fun save(cheatConfig: CheatConfig)

    @Throws(FileNotFoundException::class)
    fun loadEasySetting(filePath: RWURL): ConnectionSetting

    fun verifyCertificate(pkcs12Base64: String, password: String): Boolean

    fun save(uuid: String, connectionSetting: ConnectionSetting, tfaTrustedCookie: String?)

    fun clearConnectionSetting()
}
