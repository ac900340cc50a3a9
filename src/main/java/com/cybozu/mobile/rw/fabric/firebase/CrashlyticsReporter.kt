/*
 * Keeps Crashlytics from uploading anything on its own and lets a Remote Config flag decide, at
 * each lifecycle start, whether stored crash reports are sent or discarded. Construction turns
 * automatic collection off and starts two asynchronous Remote Config setup calls, combined into
 * one task. onStart waits for that task, then checks for unsent reports and sends or deletes them
 * by the flag. Only after that does it fetch and activate new config, so a changed flag takes
 * effect on a later start.
 */
package com.cybozu.mobile.rw.fabric.firebase

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.ktx.get
import com.google.firebase.remoteconfig.ktx.remoteConfig
import com.google.firebase.remoteconfig.ktx.remoteConfigSettings

/**
 * Firebase の Crashlytics でクラッシュを報告するクラスです。
 * クラッシュ報告の送信は Remote Config でコントロールします。
 * Remote Config 経由でクラッシュレポートを無効にする場合は次の方法で操作できます。
 *
 * 1. Firebase のコンソールで必要な Condition を定義する。
 * 2. Parameter「CrashlyticsEnabled_Android」を、上記 Condition の「false」値に変更する。
 * 3. Publish を実行し Remote Config の情報を更新する。
 *
 * 逆に上記「2」にて「true」値に変更すると Crashlytics のクラッシュ報告を送信するようになります。
 * なお「false」値は Remote Config のデフォルト値に記述しています。
 *
 */
class CrashlyticsReporter : DefaultLifecycleObserver {

    /**
     * Succeeds once both the "false" default and the fetch-interval settings are applied; onStart
     * reads the flag only inside its success listener.
     */
    private val initializeFirebaseTask: Task<Void>

    init {
        val crashlytics = Firebase.crashlytics
        // With collection off, reports stay on the device until sendUnsentReports or
        // deleteUnsentReports is called in onStart.
        crashlytics.setCrashlyticsCollectionEnabled(false)

        val remoteConfig = Firebase.remoteConfig
        val remoteDefaultTask = remoteConfig.setDefaultsAsync(
            mapOf(
                REMOTE_CONFIG_KEY_CRASHLYTICS_ENABLED to "false"
            )
        )

        val remoteConfigSettings = remoteConfigSettings {
            // A fetchAndActivate call reuses cached values if the last fetch was less than 21600
            // seconds ago.
            minimumFetchIntervalInSeconds = 21600L // 6*60*60 = 6 hours
        }

        val remoteSettingTask = remoteConfig.setConfigSettingsAsync(remoteConfigSettings)
        initializeFirebaseTask = Tasks.whenAll(remoteDefaultTask, remoteSettingTask)
    }

    override fun onStart(owner: LifecycleOwner) {
        super.onStart(owner)
        val crashlytics = Firebase.crashlytics
        val remoteConfig = Firebase.remoteConfig

        // If either setup call fails, this listener never runs, so stored reports are neither sent
        // nor deleted on that start.
        initializeFirebaseTask.addOnSuccessListener {
            crashlytics.checkForUnsentReports().addOnSuccessListener { hasUnsentReport ->
                if (remoteConfig[REMOTE_CONFIG_KEY_CRASHLYTICS_ENABLED].asBoolean()) {
                    if (hasUnsentReport) {
                        crashlytics.sendUnsentReports()
                    } else {
                        crashlytics.deleteUnsentReports()
                    }
                } else {
                    crashlytics.deleteUnsentReports()
                }

                // Runs after the decision above, so newly fetched values only affect the next
                // onStart.
                remoteConfig.fetchAndActivate()
            }
        }
    }

    companion object {
        private const val REMOTE_CONFIG_KEY_CRASHLYTICS_ENABLED = "CrashlyticsEnabled_Android"
    }
}
