/*
 * Reads a raw resource fully as UTF-8 text and closes the stream afterwards.
 */
package com.cybozu.mobile.rw.extension

import android.content.res.Resources
import androidx.annotation.RawRes
import java.nio.charset.StandardCharsets

fun Resources.openRawAsString(@RawRes id: Int): String? {
    return openRawResource(id).bufferedReader(StandardCharsets.UTF_8).use { it.readText() }
}
