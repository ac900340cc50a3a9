/*
 * Persists app settings as Moshi JSON strings in SafeSharedPreferences under two fixed keys, one
 * for application data and one for connection settings. Loads fall back to fresh default objects
 * when nothing is stored or the JSON parses to null. Connection settings sit in a
 * ConnectionSettingWrapper map keyed by uuid, and save reads, rewrites and stores that wrapper in
 * one pass. Easy-setting import reads a file through the application's content resolver and builds
 * a ConnectionSetting from the parsed values.
 */
package com.cybozu.mobile.rw.domainimpl.repository

import com.cybozu.mobile.commons.dotcom.easysetting.EasySettingParser
import com.cybozu.mobile.commons.encrypt.SafeSharedPreferences
import com.cybozu.mobile.rw.domainimpl.entity.RWApplicationDataImpl
import com.cybozu.mobile.rw.extension.toUri
import com.cybozu.mobile.rw.fabric.RWApplication
import com.cybozu.mobile.rw.util.ClientCertificateUtil
import com.cybozu.mobile.rwdomain.compatibility.Builder
import com.cybozu.mobile.rwdomain.compatibility.RWURL
import com.cybozu.mobile.rwdomain.entity.CheatConfig
import com.cybozu.mobile.rwdomain.entity.ConnectionSetting
import com.cybozu.mobile.rwdomain.entity.ConnectionSettingImpl
import com.cybozu.mobile.rwdomain.entity.RWApplicationData
import com.cybozu.mobile.rwdomain.repository.SettingRepository
import com.squareup.moshi.Moshi

import java.io.FileNotFoundException

class SettingRepositoryImpl(private val safeSharedPreferences: SafeSharedPreferences, private val builder: Builder) :
    SettingRepository {

    private companion object {
        const val APPLICATION_DATA_KEY = "APPLICATION_DATA"
        const val CONNECTION_SETTING_KEY = "CONNECTION_SETTING"
    }

    private val moshi: Moshi = Moshi.Builder().build()

    override fun save(cheatConfig: CheatConfig) {
        TODO("not implemented")
    }

    override fun loadCheatConfig(): CheatConfig {
        TODO("not implemented")
    }

    override fun save(applicationData: RWApplicationData) {
        // The domain object is converted to RWApplicationDataImpl, the concrete class the Moshi
        // adapter is built for.
        moshi.adapter(RWApplicationDataImpl::class.java).toJson(RWApplicationDataImpl(applicationData)).let {
            safeSharedPreferences.put(APPLICATION_DATA_KEY, it)
        }
    }

    override fun loadApplicationData(): RWApplicationData {
        return safeSharedPreferences.get(APPLICATION_DATA_KEY, null).let { json ->
            if (json != null) {
                moshi.adapter(RWApplicationDataImpl::class.java).fromJson(json) ?: RWApplicationDataImpl()
            } else {
                RWApplicationDataImpl()
            }
        }
    }

    @Throws(FileNotFoundException::class)
    override fun loadEasySetting(filePath: RWURL): ConnectionSetting {
        // A path that gives no Uri yields a setting with empty url and user and nulls elsewhere
        // instead of an error. A Uri that cannot be opened makes openInputStream throw
        // FileNotFoundException.
        return (filePath.toUri()?.let { uri ->
        RWApplication.application!!.contentResolver.openInputStream(uri).use{ inputStream ->
            EasySettingParser.parse(inputStream).run {
                // The parser result may be null, so each field falls back on its own. The password
                // stays empty, and only the client certificate is carried over, with no
                // certificate password or basic-auth values.
                ConnectionSettingImpl(this?.url ?: "", this?.userId ?: "", "", this?.clientCertificateBase64, null, null, null, null)
            }
        }
        } ?: ConnectionSettingImpl("", "", "", null, null, null, null, null))
    }

    /**
     * Only reports whether ClientCertificateUtil.load accepted the PKCS#12 data with this
     * password; nothing is stored.
     */
    override fun verifyCertificate(pkcs12Base64: String, password: String) = ClientCertificateUtil.load(pkcs12Base64, password) !=  null

    private fun loadConnectionSettingWrapper(): ConnectionSettingWrapper =
        safeSharedPreferences.get(CONNECTION_SETTING_KEY, null).let { json ->
            if (json != null) {
                moshi.adapter(ConnectionSettingWrapper::class.java).fromJson(json) ?: ConnectionSettingWrapper()
            } else {
                ConnectionSettingWrapper()
            }
        }

    override fun save(uuid: String, connectionSetting: ConnectionSetting, tfaTrustedCookie: String?) {
        loadConnectionSettingWrapper().let {
            // Only the URL's origin is stored. A URL the builder cannot parse is stored as an
            // empty string.
            val origin = builder.rwURL(connectionSetting.url)?.origin ?: ""
            // Clearing first means the stored map holds only the uuid just saved. After that,
            // loadConnectionSetting with any other uuid returns null.
            it.settings.clear()
            it.settings[uuid] = ConnectionSettingImpl(
                origin,
                connectionSetting.username,
                connectionSetting.password,
                connectionSetting.pfxBase64,
                connectionSetting.pfxPassword,
                connectionSetting.basicUsername,
                connectionSetting.basicPassword,
                tfaTrustedCookie
            )
            // The whole wrapper is written back under the single key, replacing the previous JSON.
            moshi.adapter(ConnectionSettingWrapper::class.java).toJson(it).let { json ->
                safeSharedPreferences.put(CONNECTION_SETTING_KEY, json)
            }
        }
    }

    override fun loadConnectionSetting(uuid: String): ConnectionSetting? =
        loadConnectionSettingWrapper().settings[uuid]

    override fun clearConnectionSetting() {
        safeSharedPreferences.put(CONNECTION_SETTING_KEY, null)
    }

    /**
     * Moshi serializes this holder. Its uuid-keyed map starts empty, so a fresh instance serves as
     * the default when nothing is stored.
     */
    class ConnectionSettingWrapper {
        val settings: MutableMap<String, ConnectionSettingImpl> = mutableMapOf()
    }
}
