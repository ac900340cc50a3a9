/*
 * Generates a 256-bit AES key in software, wraps it with the RSA key pair of RSAEncryptorBeforeN,
 * and stores the wrapped bytes in an app-private file. Each later construction reads that file and
 * unwraps the key instead. The constructor runs prepare, and if no key results it deletes the file
 * and runs prepare once more; get then returns the key or null.
 */
package com.cybozu.mobile.commons.encrypt;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.Key;
import java.security.NoSuchAlgorithmException;

import javax.crypto.KeyGenerator;
import javax.crypto.spec.SecretKeySpec;

class AESKeyGeneratorBeforeN {
    private final static int KEY_SIZE = 256;

    private Key key;
    /**
     * Must exist before prepare runs, since prepare both wraps and unwraps the AES key through it.
     */
    private RSAEncryptorBeforeN rsaEncryptor;

    /**
     * InputStreamのデータを最後まで読み込む
     */
    private byte[] readAll(InputStream inputStream) throws IOException {
        ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int numRead;
        // read returns -1 only at end of stream; a zero-length read just loops again.
        while ((numRead = inputStream.read(buffer)) >= 0) {
            byteOutputStream.write(buffer, 0, numRead);
        }
        return byteOutputStream.toByteArray();
    }

    /**
     * ファイルに保存されているAES鍵の暗号文を読み込む
     */
    private byte[] loadEncryptedKeyFromFile(Context context, String encryptedKeyFile) {
        byte[] encryptedKey;
        try {
            // openFileInput throws when the file is absent, which this method turns into null;
            // prepare reads that null as a first start.
            FileInputStream fileInputStream = context.openFileInput(encryptedKeyFile);
            encryptedKey = readAll(fileInputStream);
            fileInputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
            encryptedKey = null;
        }
        return encryptedKey;
    }

    /**
     * AES鍵の暗号文をファイルに保存する．保存できなかった場合はfalseを返す
     */
    private boolean storeEncryptedKeyToFile(Context context, String encryptedKeyFile, byte[] encryptedKey) {
        try {
            // MODE_PRIVATE overwrites any earlier content and keeps the file private to this app.
            FileOutputStream fileOutputStream = context.openFileOutput(encryptedKeyFile, Context.MODE_PRIVATE);
            fileOutputStream.write(encryptedKey);
            fileOutputStream.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * AES鍵の暗号文が書かれたファイルを削除する
     */
    private void deleteEncryptedKeyFile(Context context, String encryptedKeyFile){
        context.deleteFile(encryptedKeyFile);
    }

    /**
     * AES鍵を生成する
     */
    private byte[] generateKey() {
        byte[] generatedKey;
        try {
            KeyGenerator generator = KeyGenerator.getInstance("AES");
            generator.init(KEY_SIZE);

            // getEncoded yields the raw 32 key bytes (256 / 8) that prepare then wraps with RSA.
            generatedKey = generator.generateKey().getEncoded();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            generatedKey = null;
        }
        return generatedKey;
    }

    /**
     * ファイルからAES鍵の暗号文を読み込む．鍵の暗号文がまだ作られていない場合，AES鍵と暗号文を作成し，ファイルに保存する．
     */
    private void prepare(Context context, String encryptedKeyFile) {
        byte[] encryptedKey = loadEncryptedKeyFromFile(context, encryptedKeyFile);
        if (encryptedKey == null) {
            byte[] generatedKey = generateKey();
            encryptedKey = rsaEncryptor.encrypt(generatedKey);
            // A key that could not be saved is not used, since data encrypted with it could not be
            // read after the next start. key then stays null.
            if (!storeEncryptedKeyToFile(context, encryptedKeyFile, encryptedKey)) {
                return;
            }
        }

        // Even on a first start this unwraps the bytes just stored rather than using generatedKey,
        // so the key in use always matches the file.
        byte[] decryptedKey = rsaEncryptor.decrypt(encryptedKey);
        try {
            // SecretKeySpec rejects a null or empty array, so when RSA unwrapping fails and
            // returns null, key stays null and the constructor's retry runs.
            key = new SecretKeySpec(decryptedKey, "AES");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    AESKeyGeneratorBeforeN(Context context, String encryptedKeyFile) {
        // 暗号の作成，保存
        rsaEncryptor = new RSAEncryptorBeforeN(context);
        prepare(context, encryptedKeyFile);
        // There is only one retry: the file is deleted and a new key is made. Data encrypted with
        // the old key is then unreadable. A key that can't be saved even then leaves key null.
        if (key == null) {
            // ファイルが壊れている
            deleteEncryptedKeyFile(context, encryptedKeyFile);
            prepare(context, encryptedKeyFile);
        }
    }

    public Key get() {
        return key;
    }
}
