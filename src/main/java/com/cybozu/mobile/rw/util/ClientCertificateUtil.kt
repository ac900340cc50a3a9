/*
 * Decodes a Base64 PKCS12 bundle, takes the first private-key entry with its X509 chain, and
 * builds key managers from the same keystore. One password unlocks both the store and its entries.
 * Any failure is logged and yields null.
 */
package com.cybozu.mobile.rw.util

import android.util.Base64
import timber.log.Timber
import java.io.ByteArrayInputStream
import java.security.KeyStore
import java.security.PrivateKey
import java.security.cert.X509Certificate
import javax.net.ssl.KeyManager
import javax.net.ssl.KeyManagerFactory

/**
 * [ClientCertificateUtil.load]でpkcs12形式の秘密鍵を読み込んで利用する
 * @param identity: 読み込まれた識別情報
 * @param keyManagers: 証明書から作成されたキーマネージャー
 **/
internal class ClientCertificateUtil {
    data class Identity(val privateKey: PrivateKey, val certificates: List<X509Certificate>)

    class Result(val identity: Identity, val keyManagers: Array<KeyManager>)

    companion object {
        fun load(pkcs12Base64: String, password: String): Result? {
            try {
                val bytes = Base64.decode(pkcs12Base64, Base64.DEFAULT)
                // Set inside the loop and stays null when no alias holds a private-key entry,
                // which makes load return null.
                var identity: Identity? = null
                ByteArrayInputStream(bytes).use { stream ->
                    val keyStore = KeyStore.getInstance("PKCS12")
                    keyStore.load(stream, password.toCharArray())
                    for (alias in keyStore.aliases()) {
                        val entry = keyStore.getEntry(alias, KeyStore.PasswordProtection(password.toCharArray()))
                        if (entry is KeyStore.PrivateKeyEntry) {
                            // Certificates in the chain that are not X509 are dropped by the
                            // filter.
                            identity = Identity(entry.privateKey, keyStore.getCertificateChain(alias).filterIsInstance<X509Certificate>())
                            break
                        }
                    }
                    // The factory is initialized from the whole keystore, not only the chosen
                    // alias.
                    val keyManagerFactory = KeyManagerFactory.getInstance("X509")
                    keyManagerFactory.init(keyStore, password.toCharArray())
                    val keyManagers = keyManagerFactory.keyManagers
                    return if (identity != null && keyManagers != null) Result(identity!!, keyManagers) else null
                }
            } catch (e: Throwable) {
                Timber.e(e)
            }
            return null
        }
    }
}
