/*
 * Moves a stored connection setting from the older app's encrypted shared preferences into
 * SettingRepository. execute runs migrateConnectionSetting, which decrypts the URL, login name and
 * password through Security. If any of them is unset, it returns and leaves the old files
 * untouched. Otherwise it reads the remaining BASIC, certificate and keychain values and deletes
 * the old preference files and seed file. It then builds a connection setting with the builder,
 * saves it under a new UUID from device, and records that UUID in the application data. All reads
 * must come before the deletions, because the deletions remove the files the values are read from.
 */
package com.cybozu.mobile.rw.fabric.migratescript

import android.content.Context
import android.os.Build
import android.util.Base64
import com.cybozu.mobile.rw.fabric.RWApplication
import com.cybozu.mobile.rw.fabric.migratescript.kindroidclasses.Security
import com.cybozu.mobile.slash.android.domainimpl.compatibility.CBMURLImpl
import com.cybozu.mobile.slash.domain.compatibility.Builder
import com.cybozu.mobile.slash.domain.foundation.MigratorScript
import com.cybozu.mobile.slash.domain.platform.Device
import com.cybozu.mobile.slash.domain.repository.SettingRepository
import java.io.File
import java.io.IOException
import timber.log.Timber

class MigrateToVer1 (
    private val settingRepository: SettingRepository,
    private val builder: Builder,
    private val device: Device
) : MigratorScript {
    /**
     * Taken from the application singleton when the script is constructed, not passed in.
     */
    private val context: Context = RWApplication.getApplication()!!

    override fun execute() {
        migrateConnectionSetting()
    }

    private fun migrateConnectionSetting() {
        val preferences = context.getSharedPreferences(KindroidConstants.ACCOUNT_FILE_NAME, Context.MODE_PRIVATE)
        // URL: ドメインを移行
        val url = Security.decrypt(context, preferences.getString(KindroidConstants.URL, ""))
        // An unparseable URL gives a null cbmUrl, so domain becomes "" and the guard below
        // returns.
        val cbmUrl = CBMURLImpl.create(url)
        val domain = cbmUrl?.host ?: ""
        // ログイン
        val userName = Security.decrypt(context, preferences.getString(KindroidConstants.LOGIN_NAME, ""))
        val password = Security.decrypt(context, preferences.getString(KindroidConstants.PASSWORD, ""))
        // 接続設定が未入力の場合は移行しない。
        if(domain == "" || cbmUrl?.toURLString() == KindroidConstants.BASIC_URL || userName == "" || password == "") {
            return
        }

        // BASIC
        val basicUserName = Security.decrypt(context, preferences.getString(KindroidConstants.BASIC_NAME, ""))
        val basicPassword = Security.decrypt(context, preferences.getString(KindroidConstants.BASIC_PASSWORD, ""))

        // The certificate is decrypted to raw bytes rather than to a string.
        val certificate = preferences.getString(KindroidConstants.CERTIFICATE, "")
        // 証明書はバイト列に復号し、Base64 文字列として移行する
        val decryptedCertificate = Security.decryptToBytes(context, certificate)
        // A null result from decryption becomes an empty credential string rather than stopping
        // the migration.
        val base64Credential =
            when (decryptedCertificate) {
                null -> ""
                else -> Base64.encodeToString(decryptedCertificate, Base64.DEFAULT)
            }

        val keychainPassword = Security.decrypt(context, preferences.getString(KindroidConstants.KEYCHAIN_PASSWORD, ""))
        // Every value has already been read at this point. Reading after these deletions would
        // only return the "" defaults.
        deleteKindroidSharedPreference()
        deleteSeedFile()

        // 移行
        val connectionSettingUrl = "https://$domain/"
        val connectionSetting = builder.connectionSetting(
            connectionSettingUrl,
            false,
            userName,
            password,
            base64Credential,
            keychainPassword,
            basicUserName,
            basicPassword,
            null
        )

        // The setting is saved under its new id before the application data is pointed at that id.
        val connectionSettingId = device.newUUID()
        settingRepository.save(connectionSettingId, connectionSetting)

        val cbmApplicationData = settingRepository.loadApplicationData()
        cbmApplicationData.connectionSettingId = connectionSettingId
        settingRepository.save(cbmApplicationData)
    }

    private fun deleteKindroidSharedPreference() {
        // Context.deleteSharedPreferences exists only from API 24. Older versions delete the
        // backing XML files directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            context.deleteSharedPreferences(KindroidConstants.ACCOUNT_FILE_NAME)
            context.deleteSharedPreferences(KindroidConstants.COOKIE_MANAGER_FILE_NAME)
            context.deleteSharedPreferences(KindroidConstants.SYSTEM_SETTING_FILE_NAME)
            context.deleteSharedPreferences(KindroidConstants.BACK_OFF_ACCOUNT_FILE_NAME)
            context.deleteSharedPreferences(KindroidConstants.APP_INFO_FILE_NAME)
        } else {
            try {
                val packageDir = context.filesDir
                // filesDir's parent is the app data directory, and shared_prefs sits beside
                // filesDir in it.
                val sharedPreferenceDir = "${packageDir.parent}/shared_prefs"

                val accountManagerFile = File("$sharedPreferenceDir/${KindroidConstants.ACCOUNT_FILE_NAME}.xml")
                // File.delete returns false when the file is missing, and the result is ignored,
                // so absent files are skipped.
                accountManagerFile.delete()

                val cookieManagerFile = File("$sharedPreferenceDir/${KindroidConstants.COOKIE_MANAGER_FILE_NAME}.xml")
                cookieManagerFile.delete()

                val systemSettingFile = File("$sharedPreferenceDir/${KindroidConstants.SYSTEM_SETTING_FILE_NAME}.xml")
                systemSettingFile.delete()

                val backoffAccountManagerFile = File("$sharedPreferenceDir/${KindroidConstants.BACK_OFF_ACCOUNT_FILE_NAME}.xml")
                backoffAccountManagerFile.delete()

                val appInfoFile = File("$sharedPreferenceDir/${KindroidConstants.APP_INFO_FILE_NAME}.xml")
                appInfoFile.delete()
            } catch (e: IOException) {
                Timber.e(e)
            }

        }
    }

    private fun deleteSeedFile() {
        try {
            val filesDir = context.filesDir.toString()
            // The seed file lies directly in filesDir, unlike the preference files.
            val seedFile = File("$filesDir/${KindroidConstants.SEED_FILE_NAME}")
            seedFile.delete()
        } catch (e: IOException) {
            Timber.e(e)
        }
    }

    /**
     * File names and preference keys that the older app used.
     */
    private class KindroidConstants {
        companion object {
            internal const val ACCOUNT_FILE_NAME = "accountinfo"
            internal const val BACK_OFF_ACCOUNT_FILE_NAME = "backoff"
            internal const val COOKIE_MANAGER_FILE_NAME = "cookie"
            internal const val SYSTEM_SETTING_FILE_NAME = "systemsetting"
            internal const val SEED_FILE_NAME = "kindroid.se"
            internal const val APP_INFO_FILE_NAME = "app_info"

            internal const val URL = "URL"
            internal const val LOGIN_NAME = "LOGIN_NAME"
            internal const val PASSWORD = "PASSWORD"
            internal const val CERTIFICATE = "CERTIFICATE"
            internal const val KEYCHAIN_PASSWORD = "KEYCHAIN_PASSWORD"
            internal const val BASIC_NAME = "BASIC_NAME"
            internal const val BASIC_PASSWORD = "BASIC_PASSWORD"

            /**
             * A stored URL equal to this value is treated as no connection setting by the guard in
             * migrateConnectionSetting.
             */
            internal const val BASIC_URL = "https://.cybozu.com"
        }
    }
}
