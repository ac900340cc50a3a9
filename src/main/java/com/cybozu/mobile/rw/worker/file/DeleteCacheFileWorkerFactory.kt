/*
 * Creates the cache-deletion worker with the file repository of the current connection setting's
 * user component. It reads the stored connection setting id, checks that a setting exists for it,
 * and only then fetches that user's component. The workerClassName argument is not checked, so
 * every request this factory handles gets a DeleteCacheFileWorker.
 */
package com.cybozu.mobile.rw.worker.file

import android.content.Context
import androidx.work.ListenableWorker
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters
import com.cybozu.mobile.rw.legacyShared.fabric.di.SingletonComponentProvider
import com.cybozu.mobile.rw.legacyShared.fabric.di.UserSingletonComponentManagerProvider
import com.cybozu.mobile.rwdomain.usecase.DeleteCacheFileUseCase

class DeleteCacheFileWorkerFactory: WorkerFactory() {
    override fun createWorker(
        appContext: Context,
        workerClassName: String,
        workerParameters: WorkerParameters
    ): ListenableWorker? {
        val settingRepository = SingletonComponentProvider.getInstance().settingRepository
        val connectionSettingId = settingRepository.loadApplicationData().connectionSettingId
        // When no connection setting is stored for the id, no user component is requested and null
        // is returned, so this factory builds no worker.
        if (settingRepository.loadConnectionSetting(connectionSettingId) != null) {
            val userSingleton = UserSingletonComponentManagerProvider.getInstance().get(connectionSettingId)
            return DeleteCacheFileWorker(appContext, workerParameters, DeleteCacheFileUseCase(userSingleton.fileRepository))
        } else {
            return null
        }
    }
}
