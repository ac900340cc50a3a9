package com.cybozu.mobile.rwdomain.repository

import com.cybozu.mobile.rwdomain.platform.RWFile

/**
 * Files from get sit in the cache that deleteCacheFiles prunes.
 */
interface FileRepository {
    /**
     * Returns the cached file, or downloads it into the cache.
     */
    suspend fun get(downloadableFile: DownloadableFile): RWFile

    /**
     * Deletes the expired cache files.
     */
    suspend fun deleteCacheFiles()
}
