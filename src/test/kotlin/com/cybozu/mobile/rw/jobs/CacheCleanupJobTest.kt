/*
 * Checks that the application registers the cache-deletion worker as unique work, and that the
 * worker built by the app's own WorkManager factory deletes only stale file-preview cache
 * directories. worker() assembles WorkerParameters by hand and asks the configuration's factory
 * for DeleteCacheFileWorker by class name, so whatever state the factory reads decides whether a
 * worker is built at all. The first test saves a connection setting and application data for a new
 * user session before building the worker. The second saves nothing and expects no worker.
 */
package com.cybozu.mobile.rw.jobs

import androidx.test.core.app.ApplicationProvider
import androidx.work.Data
import androidx.work.ListenableWorker
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.cybozu.mobile.rw.fabric.RWApplication
import com.cybozu.mobile.rw.host.AppTestRunner
import com.cybozu.mobile.rw.legacyShared.fabric.di.SingletonComponentProvider
import com.cybozu.mobile.rw.legacyShared.fabric.di.UserSingletonComponentManagerProvider
import com.cybozu.mobile.rw.worker.file.DeleteCacheFileWorker
import com.cybozu.mobile.slash.android.domainimpl.entity.CBMApplicationDataImpl
import com.cybozu.mobile.slash.domain.entity.ConnectionSettingImpl
import java.io.File
import java.util.UUID
import java.util.concurrent.Executors
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

/** The cache-cleanup worker that RWApplication registers, run by WorkManager through the app's factory. */
@RunWith(AppTestRunner::class)
class CacheCleanupJobTest {
    private val app = ApplicationProvider.getApplicationContext<RWApplication>()
    private val workManager = WorkManager.getInstance(app)

    /**
     * Builds cache-file-preview/<uuid>/<name>/file.png. The file is written before the directory's
     * time is set, because creating a file afterwards would move the directory's modification time
     * back to now. Here 8 days counts as old and 2 days as recent.
     */
    private fun entry(uuid: String, name: String, ageDays: Long): File =
        File(app.cacheDir, "cache-file-preview/$uuid/$name").apply {
            mkdirs()
            File(this, "file.png").writeText("x")
            setLastModified(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(ageDays))
        }

    /** The worker as WorkManager builds it: through the factory of RWApplication's configuration. */
    private fun worker(): ListenableWorker? {
        val factory = app.workManagerConfiguration.workerFactory
        // The progress and foreground updaters throw, so the test fails if the worker tries to use
        // either. The WorkManagerImpl cast is needed to reach its task executor.
        val parameters = WorkerParameters(
            UUID.randomUUID(), Data.EMPTY, emptyList(), WorkerParameters.RuntimeExtras(), 0, 0,
            Executors.newSingleThreadExecutor(), Dispatchers.Default,
            (workManager as androidx.work.impl.WorkManagerImpl).workTaskExecutor, factory,
            { _, _, _ -> error("no progress") }, { _, _, _ -> error("no foreground") }
        )
        return factory.createWorker(app, DeleteCacheFileWorker::class.java.name, parameters)
    }

    @Test
    fun workerDeletesOnlyEntriesOlderThanAWeek() {
        // Application start-up has already enqueued exactly one unique work under this name.
        assertEquals(1, workManager.getWorkInfosForUniqueWork("DeleteCacheFileWorker").get().size)
        val settings = SingletonComponentProvider.getInstance().settingRepository
        val user = UserSingletonComponentManagerProvider.getInstance().new("https://team.cybozu.com", false)
        val uuid = user.userSessionModel.uuid
        settings.save(uuid, ConnectionSettingImpl("https://team.cybozu.com", false, "alice", "pw", null, null, null, null, null))
        // The application data points at the saved connection by its id, which is the state the
        // worker's cleanup runs against.
        settings.save(CBMApplicationDataImpl(connectionSettingId = uuid))
        val old = entry(uuid, "old", 8)
        val recent = entry(uuid, "recent", 2)

        val worker = worker() as DeleteCacheFileWorker
        // doWork is a suspend call here, so runBlocking runs it to completion before the files are
        // checked.
        assertEquals(ListenableWorker.Result.success(), runBlocking { worker.doWork() })
        assertFalse(old.exists())
        assertTrue(recent.exists())
    }

    @Test
    fun withoutSavedConnectionNoWorkerIsBuilt() {
        assertNull(worker())
    }
}
