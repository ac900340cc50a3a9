/*
 * Checks the setting repository and the client-certificate helper against files the tests make on
 * disk. An easy-setting file is read back into its URL, user and certificate, and a PKCS#12
 * certificate is opened with the right and a wrong password. A connection setting is saved through
 * the singleton's repository and read back by a second repository over the same encrypted
 * preferences. The raw preference file is then searched to show the values aren't kept readable.
 */
package com.cybozu.mobile.rw.api

import androidx.test.core.app.ApplicationProvider
import com.cybozu.mobile.commons.encrypt.SafeSharedPreferences
import com.cybozu.mobile.rw.host.AppTestRunner
import com.cybozu.mobile.rw.host.TestFiles
import com.cybozu.mobile.rw.legacyShared.fabric.di.SingletonComponentProvider
import com.cybozu.mobile.slash.android.domainimpl.compatibility.CBMURLImpl
import com.cybozu.mobile.slash.android.domainimpl.repository.SettingRepositoryImpl
import com.cybozu.mobile.slash.android.util.ClientCertificateUtil
import com.cybozu.mobile.slash.domain.entity.ConnectionSettingImpl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AppTestRunner::class)
class SettingAndCertificateTest {
    private val singleton = SingletonComponentProvider.getInstance()

    @Test
    fun easySettingFileGivesUrlUserAndCertificate() {
        val pfx = TestFiles.pkcs12Base64("secret")
        val file = TestFiles.easySetting("https://team.cybozu.com", "alice", pfx)

        // The file is opened through its file: URI; with an https URL every field comes back as
        // written, and the Base64 certificate is unchanged.
        val setting = singleton.settingRepository.loadEasySetting(CBMURLImpl.create(file.toURI().toString())!!)!!
        assertEquals("https://team.cybozu.com", setting.url)
        assertEquals("alice", setting.username)
        assertEquals(pfx, setting.pfxBase64)

        val plainHttp = TestFiles.easySetting("http://team.cybozu.com", "alice", pfx)
        // The same file with an http URL yields null instead of a setting.
        assertNull(singleton.settingRepository.loadEasySetting(CBMURLImpl.create(plainHttp.toURI().toString())!!))
    }

    @Test
    fun clientCertificateLoadsOnlyWithItsPassword() {
        val pfx = TestFiles.pkcs12Base64("secret")
        assertNotNull(ClientCertificateUtil.load(pfx, "secret")?.identity)
        // A wrong password gives null rather than an exception.
        assertNull(ClientCertificateUtil.load(pfx, "wrong"))
    }

    @Test
    fun connectionSettingIsSavedEncryptedAndLoadedBack() {
        val setting = ConnectionSettingImpl("https://team.cybozu.com/k/m/", false, "alice", "pw", null, null, "basic", "bpw", null)
        singleton.settingRepository.save("uuid-1", setting)

        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        // A new repository over new SafeSharedPreferences shows the values come from storage
        // rather than from the first instance's memory.
        val reopened = SettingRepositoryImpl(SafeSharedPreferences(context), singleton.builder, context.contentResolver)
        val loaded = reopened.loadConnectionSetting("uuid-1")!!
        // The saved URL had the /k/m/ path, but only the origin comes back.
        assertEquals("https://team.cybozu.com", loaded.url)
        assertEquals(listOf("alice", "pw", "basic", "bpw"), listOf(loaded.username, loaded.password, loaded.basicUsername, loaded.basicPassword))
        // Reads every raw value in the preference file named after the package plus
        // .SafeSharedPreferences; the username must appear in none of them.
        val raw = context.getSharedPreferences(context.packageName + ".SafeSharedPreferences", 0).all.values.joinToString()
        assert(!raw.contains("alice")) { "stored in plain text" }
    }
}
