/*
 * Builds TLS client-certificate support from a Base64 PKCS12 bundle. createSSLSocketFactory takes
 * the bundle and password from a NetworkCredential and passes them to load. It then initialises a
 * TLS SSLContext with the resulting key managers. load picks the first private-key entry as the
 * identity and builds X509 key managers over the whole store. createTrustManager separately
 * returns the platform's default X509 trust manager.
 */
package com.cybozu.mobile.slash.android.util

import android.util.Base64
import com.cybozu.mobile.slash.domain.entity.NetworkCredential
import java.io.ByteArrayInputStream
import java.io.IOException
import java.security.KeyStore
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.security.PrivateKey
import java.security.cert.X509Certificate
import javax.net.ssl.KeyManager
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager
import timber.log.Timber

class ClientCertificateUtil {

    /**
     * Private key of the first key entry that load finds, with its chain filtered to X509
     * certificates.
     */
    data class Identity(
        val privateKey: PrivateKey,
        val certificates: List<X509Certificate>,
    )

    /**
     * Key managers here cover the whole store, which may hold more keys than the identity.
     */
    class Result(
        val identity: Identity,
        val keyManagers: Array<KeyManager>,
    )

    companion object {
        fun createSSLSocketFactory(networkCredential: NetworkCredential): SSLSocketFactory? {
            // A missing bundle or password yields no factory before any TLS work starts.
            val pfxBase64 = networkCredential.pfxBase64 ?: return null
            val pfxPassword = networkCredential.pfxPassword ?: return null
            try {
                val sslContext = SSLContext.getInstance("TLS")
                val result = load(pfxBase64, pfxPassword) ?: return null
                // Null trust managers and a null random source make the context use the platform
                // defaults.
                sslContext.init(result.keyManagers, null, null)
                return sslContext.socketFactory
            } catch (e: IOException) {
                Timber.v(e)
            } catch (e: Exception) {
                Timber.e(e)
            }
            return null
        }

        @Throws(KeyStoreException::class, NoSuchAlgorithmException::class)
        fun createTrustManager(): X509TrustManager {
            val factory =
                TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
            // A null KeyStore initialises the factory with the platform's default trusted
            // certificates.
            factory.init(null as KeyStore?)
            val trustManagers = factory.trustManagers
            // Only a single X509 trust manager is accepted; any other result throws
            // IllegalStateException listing what was found.
            if (trustManagers.size == 1) {
                val trustManager = trustManagers[0]
                if (trustManager is X509TrustManager) {
                    return trustManager
                }
            }
            error("Unexpected default trust managers:" + trustManagers.contentToString())
        }

        /**
         * Decodes standard Base64 into a PKCS12 store whose entries are assumed to share
         * the store password. Any failure is logged and returns null.
         */
        fun load(pkcs12Base64: String, password: String): Result? {
            try {
                val byteArrayInputStream = ByteArrayInputStream(Base64.decode(pkcs12Base64, Base64.DEFAULT))
                byteArrayInputStream.use { byteArrayInputStream ->
                    val keyStore = KeyStore.getInstance("PKCS12")
                    // A wrong password or corrupt data throws here and ends in the catch below.
                    keyStore.load(byteArrayInputStream, password.toCharArray())
                    var identity: Identity? = null
                    for (alias in keyStore.aliases()) {
                        val entry = keyStore.getEntry(
                            alias, KeyStore.PasswordProtection(
                                password.toCharArray()
                            )
                        )
                        if (entry is KeyStore.PrivateKeyEntry) {
                            val key = entry.privateKey
                            val chain = keyStore.getCertificateChain(alias)
                            // Non-X509 certificates are dropped, so the list may come out empty.
                            val certs = chain.filterIsInstance(X509Certificate::class.java)
                            identity = Identity(key, certs)
                            // Only the first private-key entry in alias order is used.
                            break
                        }
                    }
                    val factory = KeyManagerFactory.getInstance("X509")
                    factory.init(keyStore, password.toCharArray())
                    val keyManagers = factory.keyManagers
                    // A store without any private-key entry gives null even when key managers
                    // exist.
                    return if (identity != null && keyManagers != null) {
                        Result(identity, keyManagers)
                    } else {
                        null
                    }
                }
            } catch (t: Throwable) {
                Timber.e(t)
            }
            return null
        }
    }
}
