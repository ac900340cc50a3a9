// Stand-in for the device's "AndroidKeyStore" (a hardware-backed key store that the JVM lacks).
// The host (Robolectric runs, tests) registers it with java.security.Security before the app
// starts. Keys live in memory for the life of the process. It reads KeyGenParameterSpec by
// reflection, since the spec comes from the Android framework's class loader.
package com.cybozu.mobile.stubs.keystore

import java.io.InputStream
import java.io.OutputStream
import java.security.Key
import java.security.KeyPair
import java.security.KeyPairGeneratorSpi
import java.security.KeyStoreSpi
import java.security.PrivateKey
import java.security.Provider
import java.security.PublicKey
import java.security.SecureRandom
import java.security.cert.Certificate
import java.security.spec.AlgorithmParameterSpec
import java.util.Collections
import java.util.Date
import java.util.Enumeration
import javax.crypto.KeyGenerator
import javax.crypto.KeyGeneratorSpi
import javax.crypto.SecretKey

class AndroidKeyStoreStandIn : Provider("AndroidKeyStore", "1.0", "In-memory stand-in for the device key store") {
    init {
        put("KeyStore.AndroidKeyStore", Store::class.java.name)
        put("KeyGenerator.AES", AesGenerator::class.java.name)
        put("KeyPairGenerator.RSA", RsaGenerator::class.java.name)
    }

    private class Entry(val key: Key, val certificate: Certificate?)

    /** A certificate that only carries the public key of a generated pair. */
    private class PublicKeyCertificate(private val key: PublicKey) : Certificate("X.509") {
        /**
         * getEncoded gives only the public key's encoding, and both verify methods accept any key
         * without checking. The device key store instead returns a self-signed X.509 certificate
         * for each generated pair.
         */
        override fun getEncoded(): ByteArray = key.encoded
        override fun verify(key: PublicKey) = Unit
        override fun verify(key: PublicKey, sigProvider: String) = Unit
        override fun toString(): String = "PublicKeyCertificate(${key.algorithm})"
        override fun getPublicKey(): PublicKey = key
    }

    class Store : KeyStoreSpi() {
        override fun engineGetKey(alias: String, password: CharArray?): Key? = entries[alias]?.key
        override fun engineGetCertificateChain(alias: String): Array<Certificate>? =
            entries[alias]?.certificate?.let { arrayOf(it) }
        override fun engineGetCertificate(alias: String): Certificate? = entries[alias]?.certificate
        /**
         * This gives the current time on each call. The device key store gives the time the entry
         * was made.
         */
        override fun engineGetCreationDate(alias: String): Date? = if (entries.containsKey(alias)) Date() else null
        override fun engineSetKeyEntry(alias: String, key: Key, password: CharArray?, chain: Array<out Certificate>?) {
            entries[alias] = Entry(key, chain?.firstOrNull())
        }
        override fun engineSetKeyEntry(alias: String, key: ByteArray, chain: Array<out Certificate>?) =
            throw UnsupportedOperationException()
        override fun engineSetCertificateEntry(alias: String, cert: Certificate) =
            throw UnsupportedOperationException()
        override fun engineDeleteEntry(alias: String) {
            entries.remove(alias)
        }
        override fun engineAliases(): Enumeration<String> = Collections.enumeration(entries.keys.toList())
        override fun engineContainsAlias(alias: String): Boolean = entries.containsKey(alias)
        override fun engineSize(): Int = entries.size
        override fun engineIsKeyEntry(alias: String): Boolean = entries.containsKey(alias)
        override fun engineIsCertificateEntry(alias: String): Boolean = false
        override fun engineGetCertificateAlias(cert: Certificate): String? =
            entries.entries.firstOrNull { it.value.certificate == cert }?.key
        override fun engineStore(stream: OutputStream?, password: CharArray?) = Unit
        override fun engineLoad(stream: InputStream?, password: CharArray?) = Unit
    }

    class AesGenerator : KeyGeneratorSpi() {
        private var alias: String? = null
        private var size = 256
        private var random: SecureRandom = SecureRandom()

        override fun engineInit(random: SecureRandom) {
            this.random = random
        }
        /**
         * Only the alias and key size are read from the spec. Purposes, block modes, paddings and
         * user-authentication rules are ignored here, though the device key store enforces them on
         * the key.
         */
        override fun engineInit(params: AlgorithmParameterSpec, random: SecureRandom?) {
            alias = aliasOf(params)
            size = keySizeOf(params, 256)
        }
        override fun engineInit(keysize: Int, random: SecureRandom) {
            size = keysize
        }
        override fun engineGenerateKey(): SecretKey {
            val key = KeyGenerator.getInstance("AES", "SunJCE").apply { init(size, random) }.generateKey()
            alias?.let { entries[it] = Entry(key, null) }
            return key
        }
    }

    class RsaGenerator : KeyPairGeneratorSpi() {
        private var alias: String? = null
        private var size = 2048

        override fun initialize(keysize: Int, random: SecureRandom?) {
            size = keysize
        }
        override fun initialize(params: AlgorithmParameterSpec, random: SecureRandom?) {
            alias = aliasOf(params)
            size = keySizeOf(params, 2048)
        }
        override fun generateKeyPair(): KeyPair {
            val pair = java.security.KeyPairGenerator.getInstance("RSA", "SunRsaSign").apply { initialize(size) }.generateKeyPair()
            alias?.let { entries[it] = Entry(pair.private as PrivateKey, PublicKeyCertificate(pair.public)) }
            return pair
        }
    }

    companion object {
        private val entries: MutableMap<String, Entry> = Collections.synchronizedMap(LinkedHashMap())

        private fun aliasOf(params: AlgorithmParameterSpec): String =
            params.javaClass.getMethod("getKeystoreAlias").invoke(params) as String

        private fun keySizeOf(params: AlgorithmParameterSpec, default: Int): Int =
            (params.javaClass.getMethod("getKeySize").invoke(params) as Int).takeIf { it > 0 } ?: default
    }
}
