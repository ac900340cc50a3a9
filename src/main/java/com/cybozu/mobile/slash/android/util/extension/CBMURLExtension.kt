/*
 * Converts a CBMURL to an Android Uri, with CBMURLImpl values handled in their own branch.
 */
package com.cybozu.mobile.slash.android.util.extension

import android.net.Uri
import com.cybozu.mobile.slash.android.domainimpl.compatibility.CBMURLImpl
import com.cybozu.mobile.slash.domain.compatibility.CBMURL

/**
 * [com.cybozu.mobile.slash.domain.compatibility.CBMURL] を [android.net.Uri] に変換します。
 * 変換できない場合は `null` を返します。
 */
fun CBMURL.toUri(): Uri? = when (this) {
    is CBMURLImpl -> this.toUri()
    else -> {
        // Other implementations are parsed from their string form, and any exception becomes null.
        runCatching { Uri.parse(toURLString()) }.getOrNull()
    }
}
