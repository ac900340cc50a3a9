/*
 * Stores connection settings per uuid and app-wide application data; it also reads an easy-setting
 * file and checks a PKCS#12 certificate with a password.
 */
package com.cybozu.mobile.slash.domain.repository

import com.cybozu.mobile.slash.domain.compatibility.CBMURL
import com.cybozu.mobile.slash.domain.entity.CBMApplicationData
import com.cybozu.mobile.slash.domain.entity.ConnectionSetting

interface SettingRepository {
    fun loadEasySetting(filePath: CBMURL): ConnectionSetting?
    fun loadConnectionSetting(uuid: String): ConnectionSetting?
    fun clearConnectionSetting()
    /**
     * Never null; PushNotificationConfigureModel loads it, changes one field and saves it back.
     */
    fun loadApplicationData(): CBMApplicationData
    fun save(uuid: String, connectionSetting: ConnectionSetting)
    fun save(applicationData: CBMApplicationData)
    fun verifyCertificate(pkcs12Base64: String, password: String): Boolean
}
