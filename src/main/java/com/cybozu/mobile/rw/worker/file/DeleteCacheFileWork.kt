/*
 * Schedules DeleteCacheFileWorker to run once a day through WorkManager under one fixed unique
 * work name.
 */
package com.cybozu.mobile.rw.worker.file

import android.content.Context
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import java.util.concurrent.TimeUnit

class DeleteCacheFileWork(
    private val context: Context
) {
    fun register() {
        val deleteCacheFileWorkRequest = PeriodicWorkRequestBuilder<DeleteCacheFileWorker>(1, TimeUnit.DAYS).build()

        WorkManager.getInstance(context).enqueueUniquePeriodicWork(
            WORK_NAME,
            ExistingPeriodicWorkPolicy.UPDATE,
            deleteCacheFileWorkRequest
        )
    }

    companion object {
        private const val WORK_NAME = "DeleteCacheFileWorker"
    }
}
