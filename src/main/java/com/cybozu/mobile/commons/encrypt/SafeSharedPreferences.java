/*
 * Stores string values AES-encrypted in a private SharedPreferences file named after the package,
 * choosing key and IV generators by an Android version code. The constructor reads the version
 * saved in the file under a reserved key, falling back to the running OS version. It builds the
 * matching encryptor, then calls updateFile, which re-encrypts every value once the OS has crossed
 * a scheme boundary. put and get pass values through the current encryptor, while the version
 * entry stays in plain text and out of getAll, putAll and clearAll.
 */
package com.cybozu.mobile.commons.encrypt;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.cybozu.mobile.commons.BuildConfig;
import com.cybozu.mobile.commons.util.DeviceInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 *
 * 値を暗号化して SharedPreferences に保存する
 *
 *
 */
public class SafeSharedPreferences {
	final SharedPreferences preferences;
    private AESEncryptor encryptor;
	/**
	 * Read once when the class loads; the constructor and updateFile compare the saved file
	 * version against it.
	 */
	static int osVersionCode = DeviceInfo.getOSVersionCode();

    /**
     * Reserved key whose value is stored unencrypted, so it can be parsed before any encryptor
     * exists.
     */
    static final String FILE_VERSION_CODE_KEY = "__#$%#$%FILE_VERSION_CODE";


    /**
     * Saves VERSION_CODE as the file version, then picks a scheme: below JELLY_BEAN_MR2 (18) the
     * legacy generators, from 18 up to below M (23) the BeforeN ones, and from 23 up the default
     * ones; for example 21 selects BeforeN.
     */
    private AESEncryptor createEncryptor(Context mContext, int VERSION_CODE) {
		AESEncryptor tmpEncryptor = null;
        putPlain(FILE_VERSION_CODE_KEY, String.valueOf(VERSION_CODE));

	    if(VERSION_CODE < Build.VERSION_CODES.JELLY_BEAN_MR2) {
	        AESKeyGeneratorLegacy keyGenerator = new AESKeyGeneratorLegacy(mContext,
                BuildConfig.SafeSharedPreferencesLegacyEncryptionFilename,
                "<LEGACY_KEY_SEED_PLACEHOLDER>");
	        IvGeneratorLegacy ivGenerator = new IvGeneratorLegacy(BuildConfig.SafeSharedPreferencesLegacyEncryptionIVIndex);
	        tmpEncryptor = new AESEncryptor(keyGenerator.get(), ivGenerator);
	    } else if(VERSION_CODE < Build.VERSION_CODES.M) {
            AESKeyGeneratorBeforeN keyGenerator = new AESKeyGeneratorBeforeN(mContext, BuildConfig.SafeSharedPreferencesBeforeNEncryptionFilename);
            IvGeneratorBeforeN ivGenerator = new IvGeneratorBeforeN(mContext);
            tmpEncryptor = new AESEncryptor(keyGenerator.get(), ivGenerator);
        } else {
	        AESKeyGenerator keyGenerator = new AESKeyGenerator(mContext);
	        IvGenerator ivGenerator = new IvGenerator(mContext);
	        tmpEncryptor = new AESEncryptor(keyGenerator.get(), ivGenerator);
        }
		return tmpEncryptor;
	}

	static String getPreferenceName(Context context) {
		String packageName = context.getPackageName();
		return packageName + ".SafeSharedPreferences";
	}

	public SafeSharedPreferences(Context context) {
		preferences = context.getSharedPreferences(getPreferenceName(context),
                Context.MODE_PRIVATE);

        // On first use the key is absent, so saved and current versions are equal and no
        // re-encryption follows.
        int fileVersionCode = Integer.parseInt(preferences.getString(FILE_VERSION_CODE_KEY,
                String.valueOf(osVersionCode)));

		// 保存したファイルバージョンと比較し、暗号化ファイルの更新が必要だったら更新する
		encryptor = createEncryptor(context, fileVersionCode);
		// Must run after the encryptor for the saved version exists, because updateFile decrypts
		// the old values with it.
		updateFile(context, fileVersionCode, osVersionCode);
	}

	private void updateFile(Context mContext, int cachedVersionCode, int currentVersionCode) {
        boolean need2Update = false;

        // Example: saved 21 and now 23 takes the first branch; saved 17 and now 21 takes the
        // second; saved 21 and now 22 keeps the same scheme and rewrites nothing.
        if(currentVersionCode >= Build.VERSION_CODES.M
                && cachedVersionCode < Build.VERSION_CODES.M) {
            // M以上に上がった
            need2Update = true;
        } else if (currentVersionCode >= Build.VERSION_CODES.JELLY_BEAN_MR2
                 && cachedVersionCode < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // JELLY_BEAN_MR2以上に上がった
            need2Update = true;
        }

		if (need2Update) {
			// Values are decrypted with the old encryptor before it is replaced; doing it
			// afterwards would decrypt old ciphertext with the new key.
			Map<String, String> allValue = getAll();
			// 新しい暗号化方式で保存し直す
			encryptor = createEncryptor(mContext, currentVersionCode);
			putAll(allValue);
		}
	}

    private boolean isPresetKey(String key) {
	    if(FILE_VERSION_CODE_KEY.equals(key)) {
	        return true;
        }
        return false;
    }


	private Map<String, String> getAll() {
		Map<String, String> allValue;
		allValue = new HashMap<>();
		Set<? extends Map.Entry<String, ?>> set = preferences.getAll().entrySet();
		for (Map.Entry<String, ?> entry : set) {
            String key = entry.getKey();
            // The version entry is plain text; re-encrypting it through putAll would leave the
            // constructor unable to parse it as an integer.
            if(isPresetKey(key)) {
                continue;
            }
			allValue.put(entry.getKey(), get(entry.getKey()));
		}
		return allValue;
	}

	private void putAll(Map<String, String> allValue) {
		for (Map.Entry<String, String> entry : allValue.entrySet()) {
			put(entry.getKey(), entry.getValue());
		}
	}

	private void putPlain(String key, String value) {
		SharedPreferences.Editor e = preferences.edit();
		e.putString(key, value);
		e.apply();
	}

	/**
	 * 平文
	 */
	String getPlain(String key) {
		// A missing key yields the empty string, which get treats as absent.
		return preferences.getString(key, "");
	}

	public void put(String key, String value) {
		putPlain(key, encryptor.encryptString(value));
	}

	public String get(String key, String defValue) {
		String encrypted = getPlain(key);
		String plain = null;
		// Empty stored text skips decryption, and a null from decryptString also falls back to
		// defValue.
		if (!encrypted.isEmpty()) {
			plain = encryptor.decryptString(encrypted);
		}
		if (plain == null) {
			return defValue;
		} else {
			return plain;
		}
	}

	public String get(String key) {
		return get(key, null);
	}

	public void clearAll() {
		SharedPreferences.Editor e = preferences.edit();
		// Keys come from getAll, so the version entry survives and the next construction still
		// finds the saved scheme; each value is decrypted only to collect the keys.
		for (String key : getAll().keySet()) {
			e.remove(key);
		}
		e.apply();
	}
}
