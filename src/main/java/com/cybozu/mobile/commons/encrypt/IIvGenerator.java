/*
 * Defines how an IV is produced for encryption and recovered for decryption; AESEncryptor calls
 * these methods in a fixed order.
 */
package com.cybozu.mobile.commons.encrypt;

import java.io.InputStream;
import java.io.OutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;

interface IIvGenerator {
    void prepareEncode();
    void writeIV(Cipher enc, OutputStream outputStream);

    void prepareDecode(InputStream inputStream);
    IvParameterSpec createInitializationVector();
}
