/*
 * Runs the cache-file deletion use case as a coroutine worker and turns its outcome into a
 * WorkManager result.
 */
package com.cybozu.mobile.rw.worker.file

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.cybozu.mobile.rwdomain.usecase.DeleteCacheFileUseCase
import java.util.concurrent.CancellationException

class DeleteCacheFileWorker(
    appContext: Context,
    params: WorkerParameters,
    private val deleteCacheFileUseCase: DeleteCacheFileUseCase
) : CoroutineWorker(appContext, params) {
    override suspend fun doWork(): Result {
        return try {
            deleteCacheFileUseCase()
            Result.success()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            Result.failure()
        }
    }
}
