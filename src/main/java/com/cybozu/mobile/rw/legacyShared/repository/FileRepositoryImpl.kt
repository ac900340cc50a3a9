/*
 * Serves files cache-first: get returns the local cached file when one is found, and otherwise
 * downloads it from the remote source, saves it through the local source and returns what that
 * save yields. deleteCacheFiles only forwards to the local source.
 */
package com.cybozu.mobile.rw.legacyShared.repository

import com.cybozu.mobile.rw.legacyShared.file.CacheFileResult
import com.cybozu.mobile.rw.legacyShared.file.FileLocalDataSource
import com.cybozu.mobile.rw.legacyShared.file.FileRemoteDataSource
import com.cybozu.mobile.rwdomain.platform.RWFile
import com.cybozu.mobile.rwdomain.repository.DownloadableFile
import com.cybozu.mobile.rwdomain.repository.FileRepository

internal class FileRepositoryImpl(
    private val fileRemoteDataSource: FileRemoteDataSource,
    private val fileLocalDataSource: FileLocalDataSource
) : FileRepository {
    override suspend fun get(downloadableFile: DownloadableFile): RWFile {
        when (val result = fileLocalDataSource.loadCacheFile(downloadableFile)) {

            is CacheFileResult.Found -> return result.cache
            // NotFound does nothing here, so control falls through to the download below.
            CacheFileResult.NotFound -> Unit
        }

        val response = fileRemoteDataSource.get(downloadableFile)
        // The caller gets the RWFile produced by saveCacheFile, not the raw remote response.
        return fileLocalDataSource.saveCacheFile(downloadableFile, response)
    }

    override suspend fun deleteCacheFiles() {
        fileLocalDataSource.deleteCacheFiles()
    }
}
