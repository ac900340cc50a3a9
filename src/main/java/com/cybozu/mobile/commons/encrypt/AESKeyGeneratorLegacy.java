package com.cybozu.mobile.commons.encrypt;

import android.content.Context;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.security.Key;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javax.crypto.spec.SecretKeySpec;

/**
 * Derives the AES key from a random seed file: eight 64-character slices chosen by indexes are
 * joined and hashed with SHA-256.
 */
class AESKeyGeneratorLegacy {
    private Key key;

    private Random rand = new SecureRandom();

    public AESKeyGeneratorLegacy(Context context, String passFile, String indexes) {
        prepare(context, passFile, indexes);
        // key is null only if hashing or saving the seed failed. In that case the seed file is
        // deleted and recreated once.
        if (key == null) {
            // ファイルが壊れている
            deleteEncryptedKeyFile(context, passFile);
            prepare(context, passFile, indexes);
        }
    }

    /**
     * 空白を除く印字可能なASCII文字からランダムに1024文字を選んでパスワードシードを作る
     */
    private final static String ASCII_CHARS = "!\"#$%&'()*+,-./0123456789:;<=>?@ABCDEFGHIJKLMNOPQRSTUVWXYZ[\\]^_`abcdefghijklmnopqrstuvwxyz{|}~";
    /**
     * Picks 1024 characters from the 94 printable non-space ASCII characters.
     */
    private String createPasswordSeed() {
        StringWriter stringWriter = new StringWriter();
        for (int i = 0; i < 1024; ++i) {
            stringWriter.append(ASCII_CHARS.charAt(rand.nextInt(ASCII_CHARS.length())));
        }
        return stringWriter.toString();
    }

    /**
     * パスワードシードファイルを読み込む
     */
    private String loadPasswordSeedFromFile(Context context, String passFile) {
        String passwordSeed = null;
        try {
            FileInputStream fileIn = context.openFileInput(passFile);
            BufferedReader buffReader;
            buffReader = new BufferedReader(new InputStreamReader(fileIn));
            passwordSeed = buffReader.readLine();
            // Seeds shorter than 1024 characters count as missing. For an empty file readLine
            // returns null, length() throws, and the result is still null.
            passwordSeed = (passwordSeed.length() >= 1024) ? passwordSeed : null;
            buffReader.close();
            fileIn.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return passwordSeed;
    }

    /**
     * パスワードシードをファイルに保存する．保存できなかった場合はfalseを返す
     */
    private boolean writePasswordSeedToFile(Context context, String passFile, String passwordSeed) {
        try {
            FileOutputStream fileOut = context.openFileOutput(passFile, Context.MODE_PRIVATE);
            // The seed is pure ASCII, so the platform charset writes it back byte for byte.
            fileOut.write(passwordSeed.getBytes());
            fileOut.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * AES鍵の暗号文が書かれたファイルを削除する
     */
    private void deleteEncryptedKeyFile(Context context, String encryptedKeyFile) {
        context.deleteFile(encryptedKeyFile);
    }

    /**
     * Load the password seed from file, creating and saving a new one if none is found,
     * then derive the AES key from the SHA-256 hash of the pass phrase.
     */
    private void prepare(Context context, String passFile, String indexes) {
        String passwordSeed = loadPasswordSeedFromFile(context, passFile);
        if (passwordSeed == null) {
            passwordSeed = createPasswordSeed();
            // A seed that could not be saved is not used, since data encrypted with its key could
            // not be read after the next start. key then stays null.
            if (!writePasswordSeedToFile(context, passFile, passwordSeed)) {
                return;
            }
        }

        // At least 8 indexes must parse, each between 0 and seed length minus 64 (960 for a new
        // seed). Otherwise this throws outside the try, out of the constructor.
        String passPhrase = getPassPhrase(passwordSeed, indexes);
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(passPhrase.getBytes("UTF-8"));
            byte[] sha256Phrase = digest.digest();

            // The SHA-256 digest is 32 bytes, giving an AES-256 key. The same seed and indexes
            // always give the same key.
            key = new SecretKeySpec(sha256Phrase, "AES");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // カンマ区切りの位置から64文字ずつ8個取り出して連結する
    String getPassPhrase(String passwordSeed, String indexes) {
        // Tokens that are not plain integers are skipped, so "0, 64" yields only 0. Values after
        // the eighth are ignored.
        String[] indexArray = indexes.split(",");
        List<Integer> indexList = new ArrayList<>();
        for (String idx : indexArray) {
            try {
                indexList.add(Integer.parseInt(idx));
            } catch (NumberFormatException e) {
                // just do nothing
            }
        }

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 8; ++i) {
            int idx = indexList.get(i);
            sb.append(passwordSeed.substring(idx, idx + 64));
        }
        return sb.toString();
    }

    public Key get() {
        return key;
    }

}
