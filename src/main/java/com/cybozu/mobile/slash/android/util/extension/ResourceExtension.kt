/*
 * Reads a whole raw resource as UTF-8 text, closing the stream even if reading fails.
 */
package com.cybozu.mobile.slash.android.util.extension

import android.content.res.Resources
import java.nio.charset.StandardCharsets

fun Resources.openRawAsString(id: Int): String {
    return openRawResource(id).bufferedReader(StandardCharsets.UTF_8).use { it.readText() }
}
