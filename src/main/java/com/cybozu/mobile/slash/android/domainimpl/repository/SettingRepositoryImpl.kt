/*
 * Stores application data and one connection setting as Moshi JSON in SafeSharedPreferences, each
 * under its own key. It also reads an easy-setting file through the ContentResolver to build a
 * ConnectionSetting. Connection settings are kept as a map keyed by uuid, but save clears the map
 * first, so only the most recent entry survives. The load methods return defaults or null when
 * nothing usable is stored.
 */
package com.cybozu.mobile.slash.android.domainimpl.repository

import android.content.ContentResolver
import com.cybozu.mobile.commons.dotcom.easysetting.EasySettingParser
import com.cybozu.mobile.commons.encrypt.SafeSharedPreferences
import com.cybozu.mobile.slash.android.domainimpl.compatibility.CBMURLImpl
import com.cybozu.mobile.slash.android.domainimpl.entity.CBMApplicationDataImpl
import com.cybozu.mobile.slash.android.util.ClientCertificateUtil
import com.cybozu.mobile.slash.android.util.extension.toUri
import com.cybozu.mobile.slash.domain.compatibility.Builder
import com.cybozu.mobile.slash.domain.compatibility.CBMURL
import com.cybozu.mobile.slash.domain.entity.CBMApplicationData
import com.cybozu.mobile.slash.domain.entity.ConnectionSetting
import com.cybozu.mobile.slash.domain.entity.ConnectionSettingImpl
import com.cybozu.mobile.slash.domain.repository.SettingRepository
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

class SettingRepositoryImpl constructor(
    private val safeSharedPreferences: SafeSharedPreferences,
    private val builder: Builder,
    private val contentResolver: ContentResolver
) : SettingRepository {

    /**
     * JSON shape kept under CONNECTION_SETTING_KEY; the default empty map lets a bare or missing
     * record deserialize.
     */
    data class ConnectionSettingWrapper(
        val settings: MutableMap<String, ConnectionSettingImpl> = mutableMapOf() // UUID = { ConnectionSetting }
    )

    private companion object {
        const val APPLICATION_DATA_KEY = "APPLICATION_DATA"
        const val CONNECTION_SETTING_KEY = "CONNECTION_SETTING"

    }

    /**
     * KotlinJsonAdapterFactory lets Moshi build reflective adapters for the Kotlin classes here
     * and honour constructor defaults such as the wrapper's empty map.
     */
    private val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()


    override fun save(applicationData: CBMApplicationData) {
        // The interface value is copied into CBMApplicationDataImpl because the adapter is built
        // for that concrete class.
        val json = moshi.adapter(CBMApplicationDataImpl::class.java).toJson(CBMApplicationDataImpl(applicationData))
        safeSharedPreferences.put(APPLICATION_DATA_KEY, json)
    }

    /**
     * Never returns null: a missing key or JSON null both produce a default
     * CBMApplicationDataImpl.
     */
    override fun loadApplicationData(): CBMApplicationData {
        val json = safeSharedPreferences.get(APPLICATION_DATA_KEY, null)
        return if (json != null) {
            moshi.adapter(CBMApplicationDataImpl::class.java).fromJson(json) ?: CBMApplicationDataImpl()
        } else {
            CBMApplicationDataImpl()
        }
    }


    /**
     * Returns null on any failure: no Uri, a stream that fails to open, an unparsable file, a
     * missing URL, or a URL that is not https with a host. A success sets useSaml to false, the
     * password to empty, the username to userId or empty, and copies the certificate; the
     * remaining fields are null.
     */
    override fun loadEasySetting(filePath: CBMURL): ConnectionSetting? {
        val uri = filePath.toUri() ?: return null

        // An exception from openInputStream means no setting rather than a crash.
        val stream = try {
            contentResolver.openInputStream(uri)
        }
        catch(_: Exception) {
            return null
        }

        return try {
            // use closes the stream on the early null returns as well as on success.
            stream.use {
                val setting = EasySettingParser.parse(it) ?: return null
                val url = setting.url ?: return null
                // This line only validates the URL; the raw url string, not the parsed one, goes
                // into the setting.
                CBMURLImpl.create(url).let { setUrl -> if (setUrl == null || setUrl.scheme != "https" || setUrl.host == null) return null }
                ConnectionSettingImpl(
                    url,
                    false,
                    setting.userId ?: "",
                    "",
                    setting.clientCertificateBase64,
                    null,
                    null,
                    null,
                    null,
                )
            }
        }
        catch(_: Exception) {
            // Any exception raised while reading or parsing also yields null.
            null
        }
    }

    override fun verifyCertificate(pkcs12Base64: String, password: String): Boolean {
        // True exactly when ClientCertificateUtil.load returns non-null for this base64 data and
        // password.
        return ClientCertificateUtil.load(pkcs12Base64, password) != null
    }


    /**
     * A missing key or a JSON null both produce an empty wrapper.
     */
    private fun loadConnectionSettingWrapper(): ConnectionSettingWrapper {
        return safeSharedPreferences.get(CONNECTION_SETTING_KEY, null)?.let { json ->
            moshi.adapter(ConnectionSettingWrapper::class.java).fromJson(json) ?: ConnectionSettingWrapper()
        } ?: ConnectionSettingWrapper()
    }

    override fun save(uuid: String, connectionSetting: ConnectionSetting) {
        val settings = loadConnectionSettingWrapper()
        // Only the origin is kept, so scheme, host and port survive and any path is dropped; a URL
        // the builder cannot parse is stored as an empty string.
        val origin = builder.cbmUrl(connectionSetting.url)?.origin ?: ""
        settings.settings.clear() // 最新のものしか保存しておかない
        settings.settings[uuid] = ConnectionSettingImpl(
            origin,
            connectionSetting.useSaml,
            connectionSetting.username,
            connectionSetting.password,
            connectionSetting.pfxBase64,
            connectionSetting.pfxPassword,
            connectionSetting.basicUsername,
            connectionSetting.basicPassword,
            connectionSetting.tfaTrustedCookie,
        )
        val json = moshi.adapter(ConnectionSettingWrapper::class.java).toJson(settings)
        safeSharedPreferences.put(CONNECTION_SETTING_KEY, json)
    }

    override fun loadConnectionSetting(uuid: String): ConnectionSetting? {
        // Returns null for any uuid other than the one most recently saved.
        return loadConnectionSettingWrapper().settings[uuid]
    }

    override fun clearConnectionSetting() {
        // Only the connection key is written; application data under its own key is left as it
        // was.
        safeSharedPreferences.put(CONNECTION_SETTING_KEY, null)
    }
}
