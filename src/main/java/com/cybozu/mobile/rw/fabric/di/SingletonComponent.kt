/*
 * Builds and holds app-wide dependencies: platform wrappers, preference-backed settings and
 * cheat-config repositories, error and general view models, and an HTTP client behind the ping
 * repository and model. Properties are created top to bottom, so each can use the ones declared
 * above it. The init block runs the settings migration only after all of them exist. Only the push
 * notification model is registered for disposal.
 */
package com.cybozu.mobile.rw.fabric.di

import android.content.Context

import androidx.preference.PreferenceManager

import com.cybozu.mobile.commons.encrypt.SafeSharedPreferences
import com.cybozu.mobile.rw.domainimpl.platform.AppStateImpl
import com.cybozu.mobile.rw.domainimpl.platform.DeviceImpl
import com.cybozu.mobile.rw.domainimpl.repository.CheatConfigRepositoryImpl
import com.cybozu.mobile.rw.fabric.RWApplication
import com.cybozu.mobile.rw.fabric.migratescript.MigrateToVer1
import com.cybozu.mobile.rwdomain.repository.CheatConfigRepository
import com.cybozu.mobile.slash.android.api.ApiSetLanguageTagInterceptor
import com.cybozu.mobile.slash.android.api.QuotePreservingCookieJar
import com.cybozu.mobile.slash.android.domainimpl.compatibility.BuilderImpl
import com.cybozu.mobile.slash.android.domainimpl.platform.AppConfig
import com.cybozu.mobile.slash.android.domainimpl.platform.PushNotificationPlatformModelImpl
import com.cybozu.mobile.slash.android.domainimpl.repository.PingRepositoryImpl
import com.cybozu.mobile.slash.android.domainimpl.repository.SettingRepositoryImpl
import com.cybozu.mobile.slash.domain.compatibility.Builder
import com.cybozu.mobile.slash.domain.foundation.DotcomUtility
import com.cybozu.mobile.slash.domain.foundation.Migrator
import com.cybozu.mobile.slash.domain.foundation.UserAgent
import com.cybozu.mobile.slash.domain.model.general.ErrorModel
import com.cybozu.mobile.slash.domain.model.general.GeneralViewModel
import com.cybozu.mobile.slash.domain.model.login.PingModel
import com.cybozu.mobile.slash.domain.platform.AppState
import com.cybozu.mobile.slash.domain.platform.Device
import com.cybozu.mobile.slash.domain.platform.PushNotificationPlatformModel
import com.cybozu.mobile.slash.domain.repository.PingRepository
import com.cybozu.mobile.slash.domain.repository.SettingRepository

import io.reactivex.rxjava3.disposables.CompositeDisposable

import java.net.CookieManager

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

/**
 * The context is used only during construction, for app config, secure preferences and the content
 * resolver; it is not kept as a field.
 */
class SingletonComponent(context: Context) : Component {
    private val disposeBag = CompositeDisposable()

    val device: Device = DeviceImpl()
    val builder: Builder = BuilderImpl()
    val dotcomUtility = DotcomUtility()
    val appState: AppState = AppStateImpl()
    val appConfig: AppConfig = AppConfig(context)
    /**
     * The same builder instance is given to the migration below, so both see one builder.
     */
    val settingRepository: SettingRepository = SettingRepositoryImpl(SafeSharedPreferences(context),
            builder,
            context.contentResolver)
    /**
     * Reads default preferences from RWApplication.application rather than the constructor's
     * context, so that value must be available when this component is built.
     */
    val cheatConfigRepository: CheatConfigRepository = CheatConfigRepositoryImpl(
            PreferenceManager.getDefaultSharedPreferences(RWApplication.application))
    val errorModel = ErrorModel()
    val generalViewModel = GeneralViewModel(errorModel)

    /**
     * Its CookieManager keeps cookies in memory only, so they last as long as this client and are
     * not persisted.
     */
    val tempOkHttpClient: OkHttpClient = run {
        val jar = QuotePreservingCookieJar(CookieManager())
        val interceptor = HttpLoggingInterceptor()
        // Level NONE keeps the logging interceptor in the chain but makes it log nothing.
        interceptor.level = HttpLoggingInterceptor.Level.NONE
        // Application interceptors run in the order added, so the logger sees each request before
        // the language tag interceptor changes it.
        OkHttpClient.Builder()
                .addInterceptor(interceptor)
                .addInterceptor(ApiSetLanguageTagInterceptor(device))
                .cookieJar(jar)
                .build()
    }
    /**
     * The ping repository shares this client, so ping requests use its cookie jar and language
     * interceptor.
     */
    val pingRepository: PingRepository = PingRepositoryImpl(tempOkHttpClient)
    val pingModel: PingModel = PingModel(pingRepository)
    val userAgent: UserAgent = UserAgent(appConfig.userAgentPropertyKey, appState, device)
    val pushNotificationPlatformModel: PushNotificationPlatformModel = PushNotificationPlatformModelImpl()

    init {
        // TODO Migratorの発火場所変更というかindexへ処理を移す。
        // MigrationなしでアップするとNot_SAVEでこれがよばれる。
        val migrator = Migrator(
                mapOf(
                        Migrator.Version.NOT_SAVE to MigrateToVer1(settingRepository,
                                builder, device)
                ),
                settingRepository
        )
        // Runs inside the constructor after every property is set, so migration happens each time
        // a SingletonComponent is created, before any caller can read settingRepository from it.
        migrator.up()
        // Added after migration; if up() throws, construction fails and nothing is registered.
        disposeBag.add(pushNotificationPlatformModel)
    }

    override fun dispose() {
        // Releases only the push notification model; the repositories, HTTP client and view models
        // are not disposed by this call.
        disposeBag.dispose()
    }
}
