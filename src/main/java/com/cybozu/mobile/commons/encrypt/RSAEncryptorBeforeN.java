/*
 * Keeps a 2048-bit RSA key pair with a self-signed certificate in the Android Keystore under a
 * per-package alias, generated on first construction, and encrypts or decrypts short byte arrays
 * with PKCS1 padding. AESKeyGeneratorBeforeN uses it to wrap its AES key and IvGeneratorBeforeN to
 * wrap IVs. Both encrypt and decrypt return null on any failure.
 */
package com.cybozu.mobile.commons.encrypt;

import android.content.Context;
import android.security.KeyPairGeneratorSpec;

import java.math.BigInteger;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

import javax.crypto.Cipher;
import javax.security.auth.x500.X500Principal;

class RSAEncryptorBeforeN {
    private final static String KEY_PROVIDER = "AndroidKeyStore";
    private final static String KEY_ALGORITHM = "RSA";
    private final static int KEY_SIZE = 2048;
    private final static String CIPHER_ALGORITHM = "RSA/ECB/PKCS1Padding";

    private static AlgorithmParameterSpec createSpec(Context context, String alias) {
        Calendar calStart = Calendar.getInstance();
        // start is read before the calendar moves forward, so the certificate runs from now until
        // 100 years later.
        Date start = calStart.getTime();
        calStart.add(Calendar.YEAR, 100);
        Date end = calStart.getTime();

        // Seeded with the end time, in milliseconds, only to derive the certificate's serial
        // number.
        Random rand = new Random(calStart.getTimeInMillis());
        return new KeyPairGeneratorSpec.Builder(context)
                .setAlias(alias)
                .setStartDate(start)
                .setEndDate(end)
                .setSerialNumber(BigInteger.valueOf(Math.abs(rand.nextLong())))
                .setSubject(new X500Principal(String.format("CN=%s", alias)))
                .build();
    }

    private final String certificateAlias;
    private final KeyStore keyStore;

    private static String certificateAlias(Context context) {
        // Includes the class name, so this alias differs from RSAEncryptor's.
        return "__#$%#$%" + context.getPackageName() + "." + RSAEncryptorBeforeN.class.getSimpleName() + ".certificateAlias";
    }

    private static KeyStore prepareKeyStore(Context context, String certificateAlias) {
        KeyStore keyStore = null;
        try {
            keyStore = KeyStore.getInstance(KEY_PROVIDER);
            // The keystore must be loaded, with a null parameter, before lookups.
            keyStore.load(null);
            // A pair is generated only if the alias is missing or lacks a certificate;
            // generateKeyPair stores it under the alias.
            if (!keyStore.containsAlias(certificateAlias) || keyStore.getCertificate(certificateAlias) == null) {
                KeyPairGenerator generator = KeyPairGenerator.getInstance(KEY_ALGORITHM, KEY_PROVIDER);
                generator.initialize(createSpec(context, certificateAlias));
                generator.generateKeyPair();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return keyStore;
    }

    RSAEncryptorBeforeN(Context context) {
        certificateAlias = certificateAlias(context);
        keyStore = prepareKeyStore(context, certificateAlias);
    }

    public void removeCertificate() {
        try {
            if (keyStore.containsAlias(certificateAlias)) {
                // After removal, the AES key file wrapped with this pair can no longer be
                // unwrapped, so AESKeyGeneratorBeforeN's retry deletes that file and makes a new
                // key.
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
            // PKCS1 padding takes no extra parameters, unlike the OAEP setup in RSAEncryptor.
            enc.init(Cipher.ENCRYPT_MODE, publicKey);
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
            dec.init(Cipher.DECRYPT_MODE, privateKey);
            // Failure returns null, which AESKeyGeneratorBeforeN treats as a broken key file.
            decrypted = dec.doFinal(input);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return decrypted;
    }

    public static int getKeySizeByte() {
        // 2048 / 8 = 256, the length of each ciphertext and of the IV header IvGeneratorBeforeN
        // reads.
        return KEY_SIZE / 8;
    }
}
