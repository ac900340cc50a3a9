/*
 * Keeps one 256-bit AES key per app package in the Android Keystore, creating it when the class is
 * first constructed, and lets callers fetch or delete it. The key is set up for CBC with PKCS7
 * padding, matching the cipher AESEncryptor uses. Its material stays in the keystore, and get
 * hands out only a Key handle.
 */
package com.cybozu.mobile.commons.encrypt;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.KeyGenerator;

@TargetApi(Build.VERSION_CODES.M)
class AESKeyGenerator {
    private final static String KEY_PROVIDER = "AndroidKeyStore";
    private final static int KEY_SIZE = 256;
    private final String keyAlias;
    private final KeyStore keyStore;

    /**
     * The package name gives each app its own entry; changing any part of this string makes an
     * existing key unfindable, so a new key would be generated.
     */
    private static String getAlias(Context context) {
        return "__#$%#$%" + context.getPackageName() + "." + AESKeyGenerator.class.getSimpleName() + ".keyAlias";
    }

    private static AlgorithmParameterSpec createSpec(String keyAlias) {
        return new KeyGenParameterSpec.Builder(keyAlias, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                .setKeySize(KEY_SIZE)
                .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                .build();
    }

    private static KeyStore prepareKeyStore(String keyAlias) {
        KeyStore keyStore = null;
        try {
            keyStore = KeyStore.getInstance(KEY_PROVIDER);
            // The Android Keystore has to be loaded, with a null parameter, before any lookup.
            keyStore.load(null);
            // A key is generated only when the alias is missing or holds no key; generateKey
            // stores it under the alias, so its return value is not kept.
            if (!keyStore.containsAlias(keyAlias) || keyStore.getKey(keyAlias, null) == null) {
                KeyGenerator generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, KEY_PROVIDER);
                generator.init(createSpec(keyAlias));
                generator.generateKey();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return keyStore;
    }

    AESKeyGenerator(Context context) {
        keyAlias = getAlias(context);
        keyStore = prepareKeyStore(keyAlias);
    }

    public Key get() {
        Key key = null;
        try {
            // Keystore entries here use no password; any lookup failure gives null.
            key = keyStore.getKey(keyAlias, null);
        } catch (KeyStoreException | NoSuchAlgorithmException | UnrecoverableKeyException e) {
            e.printStackTrace();
        }
        return key;
    }

    public void remove() {
        try {
            // After deletion, the next construction generates a fresh key, and data encrypted with
            // the old one can no longer be decrypted.
            if (keyStore.containsAlias(keyAlias)) {
                keyStore.deleteEntry(keyAlias);
            }
        } catch (KeyStoreException e) {
            e.printStackTrace();
        }
    }
}
