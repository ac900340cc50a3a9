/*
 * Stores downloaded response bodies as files under the app cache directory, and looks them up
 * again on later requests. Each path is cacheDir/cache-file-preview/<connectionSettingId>/<Base64
 * of the SHA-512 of the url>/<fileName>, with the file passed through omitFileName with a limit of
 * 200. loadCacheFile and saveCacheFile both build the path this way, so a file saved for one URL
 * and name is found by a later load of the same pair. All disk work runs on the injected
 * ioDispatcher. deleteCacheFiles prunes entries older than seven days and removes the connection
 * folder once it is empty.
 */
package com.cybozu.mobile.rw.legacyShared.file

import android.content.Context
import android.util.Base64
import com.cybozu.mobile.rw.R
import com.cybozu.mobile.rw.legacyShared.domainimpl.platform.RWFileImpl
import com.cybozu.mobile.rw.legacyShared.extension.omitFileName
import com.cybozu.mobile.rwdomain.platform.RWFile
import com.cybozu.mobile.rwdomain.repository.DownloadableFile
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import okhttp3.Response
import java.io.File
import java.io.FileOutputStream
import java.security.MessageDigest
import java.time.Instant
import java.time.temporal.ChronoUnit

class FileLocalDataSource(
    private val context: Context,
    private val connectionSettingId: String,
    private val ioDispatcher: CoroutineDispatcher
) {
    suspend fun loadCacheFile(
        downloadableFile: DownloadableFile
    ): CacheFileResult {
        val cacheFile = getCacheFile(downloadableFile)
        return withContext(ioDispatcher) {
            if (cacheFile.exists()) {
                // The display name comes from downloadableFile.fileName rather than from the file
                // found on disk.
                CacheFileResult.Found(RWFileImpl(downloadableFile.fileName, cacheFile))
            } else {
                CacheFileResult.NotFound
            }
        }
    }

    /**
     * The body of the response is streamed into the cache path and closed by writeFile, so the
     * caller must not read it afterwards.
     */
    suspend fun saveCacheFile(
        downloadableFile: DownloadableFile,
        response: Response
    ): RWFile {
        return withContext(ioDispatcher) {
            val file = try {
                createEmptyCacheFile(downloadableFile)
            } catch (e: Throwable) {
                // Failures creating the directory or file surface as the localized cannot-download
                // message; the original cause is dropped and the response is closed.
                response.close()
                throw Throwable(context.getString(R.string.FilePreview_CannotDownload))
            }

            try {
                writeFile(response, file)
                RWFileImpl(downloadableFile.fileName, file)
            } catch (e: Throwable) {
                // Removing the partial file matters because loadCacheFile checks only existence
                // and would otherwise return truncated content as Found.
                file.delete()
                throw e
            }
        }
    }

    suspend fun deleteCacheFiles(now: Instant = Instant.now()) {
        withContext(ioDispatcher) {
            // Entries under this root are the per-URL hash directories. If the root does not
            // exist, listFiles returns null and nothing is pruned.
            val root = File(context.cacheDir, "$CACHE_FILE_PREVIEW_DIRECTORY_NAME/$connectionSettingId")

            // Remove cache entries last modified more than seven days ago
            root.listFiles()?.forEach {
                // For example, with now at day 10 00:00 the cutoff is day 3 00:00, so an entry
                // modified on day 2 is deleted and one modified on day 4 is kept.
                if (now.minus(7, ChronoUnit.DAYS).toEpochMilli() > it.lastModified()) {
                    it.deleteRecursive()
                }
            }

            // The `== true` check skips the case where list returns null because the root is
            // missing.
            if (root.list()?.isEmpty() == true) {
                root.deleteRecursive()
            }
        }
    }

    /**
     * Children are removed first because File.delete does not remove a directory that still has
     * entries.
     */
    private fun File.deleteRecursive() {
        if (isDirectory) listFiles()?.forEach { it.deleteRecursive() }
        delete()
    }

    private fun writeFile(response: Response, outputFile: File) {
        FileOutputStream(outputFile).use { outputStream ->
            response.body?.use {
                it.byteStream().copyTo(outputStream)
            }
        }
    }

    /**
     * Only the directory chain is created here. The file itself first appears when writeFile opens
     * a FileOutputStream on it.
     */
    private fun createEmptyCacheFile(downloadableFile: DownloadableFile): File =
        File(getCacheDirectory(downloadableFile).apply {
            if (!exists()) {
                mkdirs()
            }
        }, downloadableFile.fileName).omitFileName(RW_FILE_NAME_LIMIT)

    private fun getCacheDirectory(downloadableFile: DownloadableFile): File {
        val fileHash = downloadableFile.asCacheKey()
        return File(context.cacheDir, "$CACHE_FILE_PREVIEW_DIRECTORY_NAME/$connectionSettingId/$fileHash")
    }

    private fun getCacheFile(downloadableFile: DownloadableFile): File =
        File(getCacheDirectory(downloadableFile), downloadableFile.fileName).omitFileName(RW_FILE_NAME_LIMIT)

    companion object {
        const val CACHE_FILE_PREVIEW_DIRECTORY_NAME = "cache-file-preview"
        private const val RW_FILE_NAME_LIMIT = 200
    }
}

/**
 * The SHA-512 digest is 64 bytes, which encodes to 88 characters including "==" padding. URL_SAFE
 * uses '-' and '_' in place of '+' and '/', so the key fits in a single path segment. NO_WRAP
 * keeps line breaks out of it.
 */
internal fun DownloadableFile.asCacheKey(): String {
    val bytes = url.toByteArray()
    val digest = MessageDigest.getInstance("SHA-512").digest(bytes)
    return Base64.encodeToString(digest, Base64.URL_SAFE or Base64.NO_WRAP)
}
