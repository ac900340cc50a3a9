package com.cybozu.mobile.commons.util;

import android.os.Build;

/**
 * デバイス情報を取得するユーティリティクラス
 */
public class DeviceInfo {
    /**
     * Android OSのバージョンコード（SDKのバージョン）を返す。
     * 注意：MockContextではフックできない
     *
     * @return　Android OSのバージョンコード（SDKのバージョン）
     */
    public static int getOSVersionCode() {
        // The SDK level of the running device.
        return Build.VERSION.SDK_INT;
    }
}
