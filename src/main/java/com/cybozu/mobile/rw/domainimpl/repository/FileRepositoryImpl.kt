/*
 * Creating a FileDownloadTask starts its download at once, so get returns a response already in
 * flight; cancel acts only on FileDownloadTask instances and does nothing for any other response
 * type.
 */
package com.cybozu.mobile.rw.domainimpl.repository

import android.content.Context
import com.cybozu.mobile.rwdomain.entity.FileRepositoryResponse
import com.cybozu.mobile.rwdomain.repository.DownloadableFile
import com.cybozu.mobile.rwdomain.repository.FileRepository
import okhttp3.OkHttpClient

class FileRepositoryImpl(private val downloadClient: OkHttpClient, private val context: Context) : FileRepository {
    override fun get(file: DownloadableFile): FileRepositoryResponse = FileDownloadTask(file, downloadClient, context)
    override fun cancel(task: FileRepositoryResponse) {
        (task as? FileDownloadTask)?.cancel()
    }
}
