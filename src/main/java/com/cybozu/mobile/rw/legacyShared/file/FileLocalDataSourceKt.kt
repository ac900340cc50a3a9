@file:JvmName("FileLocalDataSourceKt")

package com.cybozu.mobile.rw.legacyShared.file

import android.util.Base64
import com.cybozu.mobile.rwdomain.repository.DownloadableFile
import java.security.MessageDigest

/**
 * SHA-512 gives 64 bytes, 88 Base64 chars; URL_SAFE keeps '/' out of the directory name.
 */
internal fun DownloadableFile.asCacheKey(): String {
    val bytes = url.toByteArray()
    val digest = MessageDigest.getInstance("SHA-512").digest(bytes)
    return Base64.encodeToString(digest, Base64.URL_SAFE or Base64.NO_WRAP)
}
