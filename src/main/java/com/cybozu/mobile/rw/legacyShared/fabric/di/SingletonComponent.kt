/*
 * Eagerly builds one Context's app-wide object graph and exposes it through public vals. Each
 * dependency is assigned in the init block before anything that takes it, so the order of
 * assignments is the wiring. Several instances are shared: the same Device feeds the language
 * interceptor and UserAgent, one ErrorModel backs GeneralViewModel, and one OkHttpClient with its
 * cookie jar serves PingRepositoryImpl. dispose() tears down only what was registered in
 * disposeBag and leaves every other field usable.
 */
package com.cybozu.mobile.rw.legacyShared.fabric.di

import android.content.Context
import com.cybozu.mobile.commons.encrypt.SafeSharedPreferences
import com.cybozu.mobile.rw.data.debug.di.CheatConfigModule
import com.cybozu.mobile.rw.domain.debug.CheckWebViewDebugModeUseCase
import com.cybozu.mobile.rw.legacyShared.domainimpl.platform.AppLinksPlatformModelImpl
import com.cybozu.mobile.rw.legacyShared.domainimpl.platform.AppStateImpl
import com.cybozu.mobile.rw.legacyShared.domainimpl.platform.DeviceImpl
import com.cybozu.mobile.rw.legacyShared.domainimpl.platform.FilePreviewCopierImpl
import com.cybozu.mobile.rw.legacyShared.domainimpl.platform.URLRouterImpl
import com.cybozu.mobile.rwdomain.model.general.GeneralViewModel
import com.cybozu.mobile.rwdomain.platform.AppLinksPlatformModel
import com.cybozu.mobile.rwdomain.platform.FilePreviewCopier
import com.cybozu.mobile.rwdomain.platform.URLRouter
import com.cybozu.mobile.slash.android.api.QuotePreservingCookieJar
import com.cybozu.mobile.slash.android.api.SetLanguageTagInterceptor
import com.cybozu.mobile.slash.android.domainimpl.compatibility.BuilderImpl
import com.cybozu.mobile.slash.android.domainimpl.platform.AppConfig
import com.cybozu.mobile.slash.android.domainimpl.platform.PushNotificationPlatformModelImpl
import com.cybozu.mobile.slash.android.domainimpl.repository.PingRepositoryImpl
import com.cybozu.mobile.slash.android.domainimpl.repository.SettingRepositoryImpl
import com.cybozu.mobile.slash.android.view.foundation.SamlAuthEventDelegate
import com.cybozu.mobile.slash.domain.compatibility.Builder
import com.cybozu.mobile.slash.domain.entity.SlashProvidedService
import com.cybozu.mobile.slash.domain.foundation.DotcomUtility
import com.cybozu.mobile.slash.domain.foundation.UserAgent
import com.cybozu.mobile.slash.domain.model.general.ErrorModel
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

class SingletonComponent(context: Context) : Component {

    /**
     * Only pushNotificationPlatformModel is in the bag, so that is all this releases; once
     * disposed, a CompositeDisposable also disposes anything added to it later.
     */
    override fun dispose() {
        disposeBag.dispose()
    }

    /**
     * Property initializers and init blocks run in declaration order, so this is set before the
     * init block adds to it; declared below init, it would still be null there.
     */
    private val disposeBag: CompositeDisposable = CompositeDisposable()

    // domain既存共通
    val applicationContext: Context
    val device: Device
    val urlRouter: URLRouter
    val builder: Builder
    val dotcomUtility: DotcomUtility
    val appState: AppState
    val appConfig: AppConfig
    val slashProvidedService: SlashProvidedService
    val settingRepository: SettingRepository
    val checkWebViewDebugModeUseCase: CheckWebViewDebugModeUseCase
    val errorModel: ErrorModel
    val generalViewModel: GeneralViewModel

    val tempOkHttpClient: OkHttpClient
    val pingRepository: PingRepository
    val pingModel: PingModel
    val userAgent: UserAgent
    val pushNotificationPlatformModel: PushNotificationPlatformModel
    val appLinksPlatformModel: AppLinksPlatformModel
    val filePreviewCopier: FilePreviewCopier
    val samlAuthEventDelegate: SamlAuthEventDelegate


    init {
        applicationContext = context
        // One preferences instance, passed only to SettingRepositoryImpl below.
        val sharedPreferences = SafeSharedPreferences(context)

        // domain既存共通
        device = DeviceImpl(context)
        urlRouter = URLRouterImpl()
        builder = BuilderImpl()
        dotcomUtility = DotcomUtility()
        appState = AppStateImpl()
        appConfig = AppConfig(context)
        slashProvidedService = SlashProvidedService.Kintone

        // Takes builder, so it must stay after builder's assignment.
        settingRepository = SettingRepositoryImpl(
            safeSharedPreferences = sharedPreferences,
            builder,
            context.contentResolver
        )

        // Kept local: only the debug-mode use case holds the cheat config repository.
        val cheatConfigRepository = CheatConfigModule.provideCheatConfigRepository(context)
        checkWebViewDebugModeUseCase = CheckWebViewDebugModeUseCase(cheatConfigRepository)

        errorModel = ErrorModel()
        generalViewModel = GeneralViewModel(errorModel)

        // A CookieManager built with no arguments keeps cookies in memory, so they are lost with
        // the process.
        val cookieJar = QuotePreservingCookieJar(CookieManager())
        // Level NONE makes the logging interceptor pass requests through without logging anything.
        val httpLoggingInterceptor = HttpLoggingInterceptor().apply {
            level = HttpLoggingInterceptor.Level.NONE
        }
        // Application interceptors run in the order added: logging first, then
        // SetLanguageTagInterceptor, which reads the shared device.
        tempOkHttpClient =
            OkHttpClient.Builder().addInterceptor(httpLoggingInterceptor)
                .addInterceptor(SetLanguageTagInterceptor(device = device))
                .cookieJar(cookieJar)
                .build()
        // Ping requests go through this client and therefore share its cookie jar.
        pingRepository = PingRepositoryImpl(tempOkHttpClient)
        pingModel = PingModel(pingRepository)
        // Reads appConfig, appState and device, so it must follow their assignments.
        userAgent = UserAgent(appConfig.userAgentPropertyKey, appState, device)
        pushNotificationPlatformModel = PushNotificationPlatformModelImpl()
        appLinksPlatformModel = AppLinksPlatformModelImpl()
        filePreviewCopier = FilePreviewCopierImpl(context)
        samlAuthEventDelegate = SamlAuthEventDelegate()

        // Registered so that dispose() releases it; no other field is added to the bag.
        disposeBag.add(pushNotificationPlatformModel)
    }
}
