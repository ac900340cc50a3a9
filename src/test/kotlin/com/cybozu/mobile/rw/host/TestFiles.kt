/*
 * Creates test input files on disk: a new RSA client certificate made by running the JDK's keytool
 * into a temporary PKCS#12 file and returned as Base64, and an easy-setting XML file holding a
 * URL, a login id and such a certificate.
 */
package com.cybozu.mobile.rw.host

import java.io.File
import java.util.Base64

/** Files that the tests make: a client certificate (PKCS#12 by the JDK's keytool) and an easy-setting file. */
object TestFiles {
    fun pkcs12Base64(password: String): String {
        // The temporary file is deleted at once, so keytool finds no file at the path and creates
        // the keystore itself.
        val file = File.createTempFile("client", ".p12").apply { delete() }
        val keytool = File(System.getProperty("java.home"), "bin/keytool").path
        val process = ProcessBuilder(
            keytool, "-genkeypair", "-alias", "client", "-keyalg", "RSA", "-keysize", "2048",
            "-dname", "CN=tester", "-validity", "2", "-storetype", "PKCS12",
            "-keystore", file.path, "-storepass", password, "-keypass", password
        ).redirectErrorStream(true).start()
        // The merged output is read to the end before waitFor, so keytool can't block on a full
        // pipe; a non-zero exit fails the test.
        process.inputStream.readBytes()
        check(process.waitFor() == 0) { "keytool failed" }
        // The keystore file is removed once its bytes are encoded.
        return Base64.getEncoder().encodeToString(file.readBytes()).also { file.delete() }
    }

    fun easySetting(url: String, userId: String, pkcs12Base64: String): File =
        File.createTempFile("connection", ".cybozusetting").apply {
            // trimMargin strips everything up to each leading |, leaving the XML with the given
            // URL, login id and certificate in place.
            writeText(
                """<?xml version="1.0" encoding="UTF-8"?>
                |<setting><connection type="kintone" url="$url" login_id="$userId">
                |<client_certificate>$pkcs12Base64</client_certificate></connection></setting>
                |""".trimMargin()
            )
        }
}
