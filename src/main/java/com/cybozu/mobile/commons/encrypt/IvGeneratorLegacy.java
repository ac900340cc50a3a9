/*
 * Instead of storing the IV, writes 300 random bytes before the ciphertext and derives the IV from
 * them using the configured index list, so both sides compute the same IV from the same bytes.
 * prepareEncode or prepareDecode must fill ivSeeds before createInitializationVector runs.
 */
package com.cybozu.mobile.commons.encrypt;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;

/**
 * 乱数を暗号文に書き込んだり，暗号文の乱数からIVを作り出すクラス．
 */
class IvGeneratorLegacy implements IIvGenerator {
    private static final int RANDOM_BYTES_LENGTH = 300;

    byte[] ivSeeds;
    private List<Integer> indexes = new ArrayList<>();

    public IvGeneratorLegacy(String placeToStoreIV) {
        // Entries that do not parse as integers are dropped, so "3,x,7" yields indexes 3 and 7.
        String[] indexArray = placeToStoreIV.split(",");
        for (String idx : indexArray) {
            try {
                indexes.add(Integer.parseInt(idx));
            } catch (NumberFormatException e) {
                // just do nothing
            }
        }
    }

    /**
     * 暗号化に用いられた乱数からIVを作り出す
     */
    IvParameterSpec createInitializationVector(byte[] rawSeeds) {
        byte mixedByte = 0;
        for (int idx : indexes) {
            mixedByte ^= rawSeeds[idx];
        }
        // Masking maps the signed XOR to 0..255, so the 16 IV bytes end at index 270 at most,
        // inside the 300 seeds. Example: seed bytes 0x0F and 0xF0 XOR to 0xFF, giving offset 255
        // and an IV taken from bytes 255..270.
        int offset = mixedByte & 0xFF;
        byte[] iv = new byte[16];
        for (int i = 0; i < 16; ++i) {
            iv[i] = rawSeeds[offset + i];
        }
        return new IvParameterSpec(iv);
    }

    public IvParameterSpec createInitializationVector() {
        return createInitializationVector(ivSeeds);
    }

    /**
     * 暗号化の準備
     */
    public void prepareEncode() {
        ivSeeds = new byte[RANDOM_BYTES_LENGTH];
        Random rand = new Random();
        rand.nextBytes(ivSeeds);
    }

    /**
     * 暗号文の先頭から乱数を取り出す
     */
    public void prepareDecode(InputStream inputStream) {
        ivSeeds = new byte[RANDOM_BYTES_LENGTH];
        try {
            // A single read may return part of the bytes, so all of them are read.
            new DataInputStream(inputStream).readFully(ivSeeds);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 乱数を暗号文の先頭に書き込む
     */
    public void writeIV(Cipher enc, OutputStream outputStream) {
        try {
            // The seeds are written rather than enc.getIV(), because the reader rebuilds the IV
            // from them.
            outputStream.write(ivSeeds);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
