/*
 * For API M and later, keeps a 2048-bit RSA key pair in the Android Keystore under a per-package
 * alias, generated on first construction, and encrypts or decrypts short byte arrays with OAEP
 * padding. encrypt uses the public key from the stored certificate and decrypt uses the private
 * key; both return null on any failure. IvGenerator uses it to wrap AES IVs and reads
 * getKeySizeByte to know how long one wrapped block is.
 */
package com.cybozu.mobile.commons.encrypt;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.MGF1ParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;

@TargetApi(Build.VERSION_CODES.M)
class RSAEncryptor {
    private final static String KEY_PROVIDER = "AndroidKeyStore";
    private final static String KEY_ALGORITHM = "RSA";
    private final static int KEY_SIZE = 2048;
    private final static String CIPHER_ALGORITHM = "RSA/ECB/OAEPWithSHA-256AndMGF1Padding";

    /**
     * The key permits SHA-256 and SHA-512 digests with OAEP padding; the OAEP digest named in
     * encrypt and decrypt must be one of these.
     */
    private static AlgorithmParameterSpec createSpec(String alias) {
        return new KeyGenParameterSpec.Builder(alias, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                .setKeySize(KEY_SIZE)
                .setDigests(KeyProperties.DIGEST_SHA256, KeyProperties.DIGEST_SHA512)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_OAEP)
                .build();
    }

    private final String certificateAlias;
    private final KeyStore keyStore;

    private static String certificateAlias(Context context) {
        // The class's simple name is part of the alias, so this pair is separate from
        // RSAEncryptorBeforeN's.
        return "__#$%#$%" + context.getPackageName() + "." + RSAEncryptor.class.getSimpleName() + ".certificateAlias";
    }

    private static KeyStore prepareKeyStore(Context context, String certificateAlias) {
        KeyStore keyStore = null;
        try {
            keyStore = KeyStore.getInstance(KEY_PROVIDER);
            // The Android Keystore must be loaded, with a null parameter, before lookups.
            keyStore.load(null);
            // A pair is generated only when the alias is missing or has no certificate;
            // generateKeyPair stores it under the alias.
            if (!keyStore.containsAlias(certificateAlias) || keyStore.getCertificate(certificateAlias) == null) {
                KeyPairGenerator generator = KeyPairGenerator.getInstance(KEY_ALGORITHM, KEY_PROVIDER);
                generator.initialize(createSpec(certificateAlias));
                generator.generateKeyPair();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return keyStore;
    }

    RSAEncryptor(Context context) {
        certificateAlias = certificateAlias(context);
        keyStore = prepareKeyStore(context, certificateAlias);
    }

    public void removeCertificate() {
        try {
            if (keyStore.containsAlias(certificateAlias)) {
                // Once removed, anything wrapped earlier cannot be unwrapped, and a new pair
                // appears only on a later construction.
                keyStore.deleteEntry(certificateAlias);
            }
        } catch (KeyStoreException e) {
            e.printStackTrace();
        }
    }

    public byte[] encrypt(byte[] input) {
        byte[] encrypted = null;
        try {
            PublicKey publicKey = keyStore.getCertificate(certificateAlias).getPublicKey();
            Cipher enc = Cipher.getInstance(CIPHER_ALGORITHM);
            // SHA-256 is the OAEP digest and SHA-1 the MGF1 digest; decrypt passes the same
            // parameters, as unpadding needs both to match.
            enc.init(Cipher.ENCRYPT_MODE, publicKey, new OAEPParameterSpec("SHA-256", "MGF1", new MGF1ParameterSpec("SHA-1"), PSource.PSpecified.DEFAULT));
            encrypted = enc.doFinal(input);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encrypted;
    }

    public byte[] decrypt(byte[] input) {
        byte[] decrypted = null;
        try {
            PrivateKey privateKey = (PrivateKey) keyStore.getKey(certificateAlias, null);
            Cipher dec = Cipher.getInstance(CIPHER_ALGORITHM);
            dec.init(Cipher.DECRYPT_MODE, privateKey, new OAEPParameterSpec("SHA-256", "MGF1", new MGF1ParameterSpec("SHA-1"), PSource.PSpecified.DEFAULT));
            // On failure null is returned, which IvGenerator stores as its iv.
            decrypted = dec.doFinal(input);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return decrypted;
    }

    public static int getKeySizeByte() {
        // 2048 / 8 = 256, the length of every ciphertext encrypt returns.
        return KEY_SIZE / 8;
    }
}
