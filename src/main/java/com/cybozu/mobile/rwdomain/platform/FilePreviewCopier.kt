package com.cybozu.mobile.rwdomain.platform

import io.reactivex.rxjava3.core.Observable

/**
 * Copies a previewed file to the place that the user chose, and reports the result.
 */
interface FilePreviewCopier {
    enum class CopyResult {
        Success,
        Error
    }

    val copyResult: Observable<CopyResult>
    /**
     * Returns nothing; the outcome of each copy arrives later on copyResult.
     */
    fun copyFile(sourceFilepath: String, targetFilePath: String)
}
