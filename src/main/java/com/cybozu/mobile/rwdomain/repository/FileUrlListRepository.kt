package com.cybozu.mobile.rwdomain.repository

/**
 * Returns URLs only; downloading them is FileRepository's job.
 */
interface FileUrlListRepository {
    /**
     * The download URLs of the files attached to a record.
     */
    suspend fun getFileUrlList(appId: String, recordId: String): List<String>
}
