package com.cybozu.mobile.commons.dotcom.util;

import java.util.regex.Pattern;

public class AccessUtil {
    // 最初の「.s.」を「.」に置き換えてURLを正規化する
    private static Pattern NORMALIZE_LINK_REGEX = Pattern.compile("^(.+?)\\.s\\.(.+)");

    /**
     * The reluctant first group makes this replace the first ".s.": "a.s.b.s.c" becomes "a.b.s.c".
     */
    public static String normalizeAccessLink(String link) {
        return NORMALIZE_LINK_REGEX.matcher(link).replaceFirst("$1.$2");
    }
}
