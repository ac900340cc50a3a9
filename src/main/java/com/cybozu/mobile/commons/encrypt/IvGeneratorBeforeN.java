/*
 * Handles the IV like IvGenerator, but wraps it with RSAEncryptorBeforeN's PKCS1 key pair. The
 * header is 2048 / 8 = 256 bytes long. The two classes use different keystore aliases, so a header
 * written by one cannot be unwrapped by the other.
 */
package com.cybozu.mobile.commons.encrypt;

import android.content.Context;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;

/**
 * 暗号化に使うIVを暗号文に書き込んだり，暗号文から復号に使うIVを取り出すクラス．
 */
class IvGeneratorBeforeN implements IIvGenerator {
    private byte[] iv;

    private RSAEncryptorBeforeN rsaEncryptor;

    public IvGeneratorBeforeN(Context context) {
        rsaEncryptor = new RSAEncryptorBeforeN(context);
    }

    /**
     * 復号用に取り出したIVからIvParameterSpecを作る．暗号化時はnull
     */
    public IvParameterSpec createInitializationVector() {
        // After prepareEncode this is null, so the encrypting cipher generates its own IV, which
        // writeIV then reads with getIV.
        if (iv == null) {
            return null;
        }
        return new IvParameterSpec(iv);
    }

    /**
     * 暗号化の準備
     */
    public void prepareEncode() {
        iv = null;
    }

    /**
     * IVをRSAで暗号化し，暗号文の先頭に書き込む
     */
    public void writeIV(Cipher enc, OutputStream outputStream) {
        try {
            outputStream.write(rsaEncryptor.encrypt(enc.getIV()));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 暗号文の先頭からIVを取り出して復号する
     */
    public void prepareDecode(InputStream inputStream) {
        try {
            // One RSA block from the 2048-bit key, which is what writeIV wrote.
            byte[] buf = new byte[RSAEncryptorBeforeN.getKeySizeByte()];
            // A single read may return part of the block, so the whole block is read.
            new DataInputStream(inputStream).readFully(buf);
            iv = rsaEncryptor.decrypt(buf);
        } catch (IOException e) {
            iv = new byte[RSAEncryptorBeforeN.getKeySizeByte()];
        }
    }
}
