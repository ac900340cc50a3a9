/*
 * Models the result of looking up a cached download: the file, or nothing.
 */
package com.cybozu.mobile.rw.legacyShared.file

import com.cybozu.mobile.rwdomain.platform.RWFile

sealed interface CacheFileResult {
    data class Found(val cache: RWFile) : CacheFileResult
    object NotFound : CacheFileResult
}
