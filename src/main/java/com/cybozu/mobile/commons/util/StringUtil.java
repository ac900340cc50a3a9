package com.cybozu.mobile.commons.util;

/**
 * 文字列のためのユーティリティクラス
 */
public final class StringUtil {

    /**
     * インスタンス化しないクラス
     */
    private StringUtil() {
    }

    /**
     * NULL文字列を変換することにより、NULL文字列のチェックを行わなくて済む
     *
     * @param string 何か文字列
     * @return 文字列がNULLの場合、空の文字列を返す。それ以外、入力された文字列を返す
     * @deprecated Objects.requireNonNullElse(string, ""); を使うべし
     */
    @Deprecated
    public static String null2Str(String string) {
        // Maps only null to ""; every other string, including "", is returned unchanged.
        return (string == null) ? "" : string;
    }


}
