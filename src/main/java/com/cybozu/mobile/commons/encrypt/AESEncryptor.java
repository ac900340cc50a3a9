/*
 * Encrypts strings with AES in CBC mode and decrypts them back, leaving the IV to an IIvGenerator
 * that writes its header in front of the ciphertext and reads it back from there. The output is
 * that header followed by the ciphertext, all Base64 encoded. Both directions return null on any
 * failure instead of throwing.
 */
package com.cybozu.mobile.commons.encrypt;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.IvParameterSpec;

class AESEncryptor {
    private final static String CIPHER_ALGORITHM = "AES/CBC/PKCS7Padding";

    private Key key;
    /**
     * The generators keep per-call IV state in a field between prepareEncode or prepareDecode and
     * createInitializationVector, so one instance should run only one call at a time.
     */
    private IIvGenerator ivGenerator;

    public AESEncryptor(Key key, IIvGenerator ivGenerator) {
        this.key = key;
        this.ivGenerator = ivGenerator;
    }

    /**
     * 文字列を暗号化し，暗号文をBase64エンコードする
     */
    public String encryptString(String plain) {
        String result;
        try {
            ivGenerator.prepareEncode();
            IvParameterSpec ivParameterSpec = ivGenerator.createInitializationVector();

            Cipher enc = Cipher.getInstance(CIPHER_ALGORITHM);
            enc.init(Cipher.ENCRYPT_MODE, key, ivParameterSpec);

            ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();
            // writeIV must come after init, because a generator that passes a null IV leaves the
            // cipher to pick its own, readable through getIV only once initialised. It must also
            // come before the CipherOutputStream is created so that the header bytes come first in
            // the output.
            ivGenerator.writeIV(enc, byteOutputStream);

            CipherOutputStream cipherOutputStream = new CipherOutputStream(byteOutputStream, enc);
            cipherOutputStream.write(plain.getBytes("UTF-8"));
            // Closing runs the cipher's final step, which writes the last padded block; without it
            // the output would lack its final block.
            cipherOutputStream.close();
            result = Base64.encodeToString(byteOutputStream.toByteArray(), Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        }
        return result;
    }

    /**
     * encryptString()でBase64エンコードされた暗号を復号する
     */
    public String decryptString(String encrypted) {
        String result;
        try {
            ByteArrayInputStream byteInputStream = new ByteArrayInputStream(Base64.decode(encrypted, Base64.DEFAULT));
            // prepareDecode consumes the IV header from this same stream, so the CipherInputStream
            // below reads only the ciphertext.
            ivGenerator.prepareDecode(byteInputStream);
            IvParameterSpec ivParameterSpec = ivGenerator.createInitializationVector();

            Cipher dec = Cipher.getInstance(CIPHER_ALGORITHM);
            dec.init(Cipher.DECRYPT_MODE, key, ivParameterSpec);

            CipherInputStream cipherInputStream = new CipherInputStream(byteInputStream, dec);
            ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();
            int nextByte;
            while ((nextByte = cipherInputStream.read()) != -1) {
                byteOutputStream.write(nextByte);
            }
            byteOutputStream.close();
            byteInputStream.close();
            result = byteOutputStream.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        }
        return result;
    }
}
