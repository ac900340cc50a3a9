package com.cybozu.mobile.rwdomain.repository

/**
 * A file on the server: where to download it from and the name to keep it under.
 */
interface DownloadableFile {
    val url: String
    /**
     * Name for the downloaded copy, separate from the url's own path.
     */
    val fileName: String
}
