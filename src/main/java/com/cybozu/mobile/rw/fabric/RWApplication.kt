/*
 * Sets up the application process: it builds the singleton dependency component, sends view-model
 * errors and undeliverable RxJava errors to Crashlytics, and clears WebView cookies at startup.
 * The cookie clearing completes asynchronously, so a replaying subject turns its completion into
 * the `initialized` signal for later callers. It also applies the saved WebView debug setting,
 * tags crash reports with the install source, adds a debug-only shortcut and schedules cache-file
 * cleanup. Work requests get their workers from a custom factory.
 */
package com.cybozu.mobile.rw.fabric

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.webkit.CookieManager
import android.webkit.WebView

import androidx.core.content.pm.ShortcutInfoCompat
import androidx.core.content.pm.ShortcutManagerCompat
import androidx.core.graphics.drawable.IconCompat
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.work.Configuration

import com.cybozu.mobile.rw.R
import com.cybozu.mobile.rw.extension.firebaseThrowable
import com.cybozu.mobile.rw.fabric.firebase.CrashlyticsReporter
import com.cybozu.mobile.rw.legacyShared.fabric.di.SingletonComponentProvider
import com.cybozu.mobile.rw.legacyShared.fabric.di.UserSingletonComponentManagerProvider
import com.cybozu.mobile.rw.view.browser.RWWebChromeClient
import com.cybozu.mobile.rw.worker.file.DeleteCacheFileWork
import com.cybozu.mobile.rw.worker.file.DeleteCacheFileWorkerFactory
import com.cybozu.mobile.slash.domain.compatibility.disposed
import com.cybozu.mobile.slash.domain.platform.BuildType
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase

import dagger.hilt.android.HiltAndroidApp

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.exceptions.UndeliverableException
import io.reactivex.rxjava3.kotlin.subscribeBy
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import io.reactivex.rxjava3.subjects.BehaviorSubject

/**
 * アプリケーションクラス。
 * 依存をセットアップします。
 */
@HiltAndroidApp
class RWApplication : Hilt_RWApplication(), Configuration.Provider {

    /**
     * Holds the error-stream subscription made in onCreate.
     */
    private val disposeBag = CompositeDisposable()
    /**
     * Starts as false and becomes true once the cookie-removal callback runs; as a BehaviorSubject
     * it replays the latest value to new subscribers.
     */
    private val cookieRemovedSubject = BehaviorSubject.createDefault(false)
    /**
     * Assigned in onCreate, so reading it earlier throws UninitializedPropertyAccessException; it
     * emits Unit only while the subject holds true, including for subscribers that arrive after
     * removal finished.
     */
    lateinit var initialized: Observable<Unit>

    init {
        // Set at construction so getInstance works before onCreate runs.
        instance = this
    }

    /**
     * インストール元のパッケージ名を返します。
     */
    @Suppress("DEPRECATION")
    private fun getInstallerPackageName(packageName: String): String {
        // A null installer name gives "None" and any thrown error gives "Unknown", so the result
        // is never null.
        return try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // API 30 and later use the install-source API; older versions fall back to the
                // deprecated call.
                this.packageManager.getInstallSourceInfo(packageName).initiatingPackageName
            } else {
                this.packageManager.getInstallerPackageName(packageName)
            }
                ?: "None"
        } catch (t: Throwable) {
            "Unknown"
        }
    }

    /**
     * Recomputed through the package manager on every read.
     */
    private val installSource: String
        get() = getInstallerPackageName(this.packageName)

    override fun onCreate() {
        super.onCreate()
        ProcessLifecycleOwner.get().lifecycle.addObserver(CrashlyticsReporter())
        initialized = cookieRemovedSubject.filter { it == true }.map { }

        val component = SingletonComponentProvider.create(this)
        UserSingletonComponentManagerProvider.create(component, packageManager)
        val generalViewModel = component.generalViewModel

        generalViewModel
            .error
            .subscribeBy(onError = {}) {
                // エラーはCrashlyticsへ報告だけを行う。
                it.firebaseThrowable()?.let { t ->
                    Firebase.crashlytics.apply {
                        setCustomKey(CUSTOM_KEY_MESSAGE, t.message.orEmpty())
                        recordException(t)
                    }
                }
            }.disposed(by = disposeBag)

        // Undeliverable errors are only recorded and the app continues; any other error is
        // rethrown.
        @Suppress("CheckResult")
        RxJavaPlugins.setErrorHandler { e ->
            when (e) {
                is UndeliverableException -> {
                    // crashlyticsに通知のみして処理続行
                    Firebase.crashlytics.recordException(e)
                }
                else -> throw e
            }
        }

        // cookie削除後、WebView生成ができるようにする
        CookieManager.getInstance()
            .removeAllCookies { cookieRemovedSubject.onNext(true) }

        RWWebChromeClient.removeCacheImageCaptureDir(this)

        // WebViewのデバッグモード設定の保存状態をアプリ起動時に反映
        if (component.checkWebViewDebugModeUseCase()) {
            WebView.setWebContentsDebuggingEnabled(true)
        }

        Firebase.crashlytics.setCustomKey("install_source_info", installSource)

        // For Debug build
        if (component.appState.buildType == BuildType.DEBUG) {
            // Removing first leaves this shortcut as the only dynamic shortcut after each debug
            // launch.
            ShortcutManagerCompat.removeAllDynamicShortcuts(this)

            val shortcut = ShortcutInfoCompat.Builder(this, "CheatConfig")
                .setShortLabel("CheatConfig")
                .setLongLabel("Open the CheatConfigFragment")
                .setIcon(IconCompat.createWithResource(this, R.drawable.ic_appicon_kintone_mobile))
                .setIntent(Intent(Intent.ACTION_VIEW, Uri.parse("rw://localhost/rw/config")))
                .build()

            ShortcutManagerCompat.pushDynamicShortcut(this, shortcut)
        }

        val deleteCacheFileWork = DeleteCacheFileWork(this)
        // Registers the cache-file deletion work with WorkManager.
        deleteCacheFileWork.register()
    }

    override fun onTerminate() {
        super.onTerminate()
        // Android calls onTerminate only in emulated processes, so this release is not reached on
        // real devices.
        SingletonComponentProvider.dispose()
    }

    /**
     * WorkManager reads this configuration when it initializes on demand, so its workers are built
     * by DeleteCacheFileWorkerFactory.
     */
    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder()
            .setWorkerFactory(DeleteCacheFileWorkerFactory())
            .build()

    companion object {
        private const val CUSTOM_KEY_MESSAGE = "message"
        private var instance: RWApplication? = null
        // Throws IllegalStateException if no RWApplication has been constructed in this process
        // yet.
        fun getInstance(): RWApplication = instance
            ?: throw IllegalStateException("RWApplication is null")
    }
}
