/*
 * Data class carrying a file's key, URL and name to satisfy DownloadableFile.
 */
package com.cybozu.mobile.rw.view.browser

import com.cybozu.mobile.rwdomain.repository.DownloadableFile

data class DownloadFileInfo(
        override var uniqueKey: String,
        override var url: String,
        override var filename: String
) : DownloadableFile
