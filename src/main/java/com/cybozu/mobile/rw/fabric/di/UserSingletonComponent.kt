/*
 * Builds and owns the object graph for one user session: a session model, a cookie manager shared
 * by the OkHttp cookie jar and the cookie synchronizer, an optional client-certificate TLS setup,
 * two Retrofit instances, a download client, and the login, logout and push models built on them.
 * The init block has a required order: the plain Retrofit and the repositories come first, then
 * loginModel, and only then reloginRetrofit, whose interceptor needs loginModel. The disposable
 * models go into one CompositeDisposable. A reference count from retain and release decides when
 * that bag is disposed.
 */
package com.cybozu.mobile.rw.fabric.di

import android.content.pm.PackageManager

import com.cybozu.mobile.rw.domainimpl.platform.CacheManagerImpl
import com.cybozu.mobile.rw.domainimpl.platform.CookieSynchronizerImpl
import com.cybozu.mobile.rw.domainimpl.platform.RWCookieManager
import com.cybozu.mobile.rwdomain.foundation.Navigator
import com.cybozu.mobile.rwdomain.foundation.NavigatorImpl
import com.cybozu.mobile.rwdomain.platform.CookieSynchronizer
import com.cybozu.mobile.slash.android.api.ApiErrorNetworkInterceptor
import com.cybozu.mobile.slash.android.api.ApiReloginInterceptor
import com.cybozu.mobile.slash.android.api.ApiRequestInterceptor
import com.cybozu.mobile.slash.android.api.ApiResponseConverterFactory
import com.cybozu.mobile.slash.android.api.ApiSetLanguageTagInterceptor
import com.cybozu.mobile.slash.android.api.QuotePreservingCookieJar
import com.cybozu.mobile.slash.android.domainimpl.repository.AuthRepositoryImpl
import com.cybozu.mobile.slash.android.domainimpl.repository.DeviceKeyAppName
import com.cybozu.mobile.slash.android.domainimpl.repository.DeviceKeyRepositoryImpl
import com.cybozu.mobile.slash.android.domainimpl.repository.DeviceKeyServiceName
import com.cybozu.mobile.slash.android.domainimpl.repository.SamlRepositoryImpl
import com.cybozu.mobile.slash.android.domainimpl.repository.SlashRepositoryImpl
import com.cybozu.mobile.slash.android.util.ClientCertificateUtil
import com.cybozu.mobile.slash.android.view.foundation.SamlProperty
import com.cybozu.mobile.slash.domain.entity.NetworkCredential
import com.cybozu.mobile.slash.domain.model.general.UserSessionModel
import com.cybozu.mobile.slash.domain.model.general.UserSessionModelImpl
import com.cybozu.mobile.slash.domain.model.general.UserSessionModelInput
import com.cybozu.mobile.slash.domain.model.login.LoginModel
import com.cybozu.mobile.slash.domain.model.login.LoginModelImpl
import com.cybozu.mobile.slash.domain.model.login.LoginParameterStoreModel
import com.cybozu.mobile.slash.domain.model.login.LoginRecoveryModel
import com.cybozu.mobile.slash.domain.model.login.LogoutModel
import com.cybozu.mobile.slash.domain.model.login.LogoutModelImpl
import com.cybozu.mobile.slash.domain.model.login.ModifyUsernamePasswordModel
import com.cybozu.mobile.slash.domain.model.login.ResetPasswordModel
import com.cybozu.mobile.slash.domain.model.login.SaveCredentialModel
import com.cybozu.mobile.slash.domain.model.login.TwoFactorAuthModel
import com.cybozu.mobile.slash.domain.model.pushnotification.PushNotificationConfigureModel
import com.cybozu.mobile.slash.domain.platform.CacheManager
import com.cybozu.mobile.slash.domain.repository.AuthRepository
import com.cybozu.mobile.slash.domain.repository.SamlRepository
import com.cybozu.mobile.slash.domain.repository.SlashRepository
import com.squareup.moshi.Moshi
import com.squareup.moshi.adapters.Rfc3339DateJsonAdapter
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.schedulers.Schedulers

import java.io.IOException
import java.security.KeyStore
import java.util.Date

import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

import okhttp3.CookieJar
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory
import retrofit2.converter.moshi.MoshiConverterFactory

import timber.log.Timber

/**
 * Every field is assigned in init from the constructor arguments and the shared
 * singletonComponent, so two instances share only what singletonComponent supplies.
 */
class UserSingletonComponent(
    singletonComponent: SingletonComponent,
    input: UserSessionModelInput,
    samlProperty: SamlProperty,
    packageManager: PackageManager,
) : Component {

    val singletonComponent: SingletonComponent

    val userSessionModel: UserSessionModel

    private val samlProperty: SamlProperty

    val cacheManager: CacheManager

    private val cookieJar: QuotePreservingCookieJar

    val cookieSynchronizer: CookieSynchronizer

    /**
     * sslSocketFactory is null unless the session's credential carries a loadable client
     * certificate; trustManager is always the platform default and is passed only alongside a
     * non-null factory.
     */
    private val sslSocketFactory: SSLSocketFactory?
    private val trustManager: X509TrustManager

    private val retrofit: Retrofit

    val authRepository: AuthRepository

    val samlRepository: SamlRepository

    val loginParameterStoreModel: LoginParameterStoreModel

    val modifyUsernamePasswordModel: ModifyUsernamePasswordModel

    val resetPasswordModel: ResetPasswordModel

    val twoFactorAuthModel: TwoFactorAuthModel

    val loginRecoveryModel: LoginRecoveryModel

    val saveCredentialModel: SaveCredentialModel

    val loginModel: LoginModel

    val downloadClient: OkHttpClient

    /**
     * Configured like retrofit except that an ApiReloginInterceptor wrapping loginModel is added
     * as the outermost application interceptor.
     */
    val reloginRetrofit: Retrofit

    val navigator: Navigator

    private val slashRepository: SlashRepository

    val pushNotificationConfigureModel: PushNotificationConfigureModel

    val logoutModel: LogoutModel

    /**
     * Counts retain calls minus release calls; disposal happens only when a release brings it to
     * exactly zero.
     */
    private var retainCount: Int = 0
    /**
     * Holds only the models registered at the end of init; the clients, Retrofits and repositories
     * are not in it.
     */
    private val disposeBag: CompositeDisposable = CompositeDisposable()

    // region Override
    override fun dispose() {
        // Counts as one release rather than an unconditional dispose, so models stay alive while
        // other holders remain.
        release()
    }
    // endregion

    // region Initializer
    init {
        this.singletonComponent = singletonComponent
        // Built first because almost every later dependency reads it, including the credential and
        // the base URL used by createRetrofit.
        this.userSessionModel = UserSessionModelImpl(
            input,
            singletonComponent.device,
            singletonComponent.settingRepository,
            singletonComponent.builder,
        )
        this.samlProperty = samlProperty
        this.cacheManager = CacheManagerImpl()
        // The cookie jar and the synchronizer share one cookie manager
        val cookieManager = RWCookieManager(this.userSessionModel)
        this.cookieJar = QuotePreservingCookieJar(cookieManager)
        this.cookieSynchronizer = CookieSynchronizerImpl(cookieManager)
        // A missing or unloadable certificate yields null here, and the clients then use OkHttp's
        // default TLS setup.
        this.sslSocketFactory = createSSLSocketFactory(this.userSessionModel.networkCredential)
        this.trustManager = createTrustManager()
        // Passes null for the relogin model because loginModel cannot exist yet: it depends on
        // authRepository and samlRepository, which are built on this Retrofit.
        this.retrofit = createRetrofit(this.sslSocketFactory, this.trustManager, this.cookieJar, this.userSessionModel.networkCredential, null)
        this.authRepository = AuthRepositoryImpl(this.retrofit)
        this.samlRepository = SamlRepositoryImpl(
            singletonComponent.appConfig,
            this.retrofit,
            this.userSessionModel,
            samlProperty,
            packageManager
        )
        this.loginParameterStoreModel = LoginParameterStoreModel(this.userSessionModel)
        this.modifyUsernamePasswordModel = ModifyUsernamePasswordModel(loginParameterStoreModel)
        this.resetPasswordModel = ResetPasswordModel(loginParameterStoreModel)
        this.twoFactorAuthModel = TwoFactorAuthModel(loginParameterStoreModel)
        this.loginRecoveryModel = LoginRecoveryModel(
            this.modifyUsernamePasswordModel,
            this.resetPasswordModel,
            this.twoFactorAuthModel,
            singletonComponent.errorModel
        )
        this.saveCredentialModel = SaveCredentialModel(
            singletonComponent.settingRepository,
            this.userSessionModel,
            singletonComponent.builder,
        )
        this.loginModel = LoginModelImpl(
            this.userSessionModel,
            this.authRepository,
            this.samlRepository,
            this.saveCredentialModel,
            this.loginParameterStoreModel,
            this.loginRecoveryModel,
            singletonComponent.builder,
        )
        // Must come after the session model and cookie jar; it shares the same cookie jar, so
        // downloads send the same cookies as API calls.
        this.downloadClient = createDownloadClient(this.sslSocketFactory, this.trustManager, this.cookieJar, this.userSessionModel.networkCredential)
        // Only now is loginModel available, so the relogin-capable Retrofit is created after it.
        this.reloginRetrofit = createRetrofit(this.sslSocketFactory, this.trustManager, this.cookieJar, this.userSessionModel.networkCredential, this.loginModel)
        this.navigator = NavigatorImpl(
            singletonComponent.device,
            this.userSessionModel,
            singletonComponent.dotcomUtility,
            singletonComponent.builder,
        )
        this.slashRepository = SlashRepositoryImpl(this.retrofit)
        // Receives both Retrofits, so the repository can choose between calls that trigger relogin
        // and calls that do not.
        val deviceKeyRepository = DeviceKeyRepositoryImpl(
            this.reloginRetrofit,
            this.retrofit,
            DeviceKeyAppName.KINTONE_MOBILE,
            DeviceKeyServiceName.KINTONE
        )
        this.pushNotificationConfigureModel = PushNotificationConfigureModel(deviceKeyRepository, singletonComponent.settingRepository, singletonComponent.pushNotificationPlatformModel)
        this.logoutModel = LogoutModelImpl(
            this.userSessionModel,
            singletonComponent.settingRepository,
            this.slashRepository,
            this.cacheManager,
            this.pushNotificationConfigureModel,
            singletonComponent.builder,
        )

        // Models registered here are disposed together when the reference count reaches zero
        // through release.
        this.disposeBag.addAll(
            this.userSessionModel,
            this.saveCredentialModel,
            this.loginParameterStoreModel,
            this.modifyUsernamePasswordModel,
            this.resetPasswordModel,
            this.twoFactorAuthModel,
            this.loginRecoveryModel,
            this.loginModel,
            this.logoutModel,
            this.pushNotificationConfigureModel,
        )
    }

    /**
     * Returns a factory only when both pfx fields are present and ClientCertificateUtil.load
     * returns a result. An IOException is logged at verbose level and any other exception at error
     * level; in every failure case the method returns null instead of throwing.
     */
    private fun createSSLSocketFactory(networkCredential: NetworkCredential): SSLSocketFactory? {
        val pfx = networkCredential.pfxBase64
        val pfxPassword = networkCredential.pfxPassword
        if (pfx != null && pfxPassword != null) {
            try {
                val sslContext = SSLContext.getInstance("TLS")
                ClientCertificateUtil.load(pfx, pfxPassword)?.let {
                    // Null trust managers and a null SecureRandom make the JSSE context use its
                    // defaults, so only the client key is customised.
                    sslContext.init(it.keyManagers, null, null)
                    return sslContext.socketFactory
                }
            } catch (e: IOException) {
                Timber.v(e)
            } catch (e: Exception) {
                Timber.e(e)
            }
        }

        return null
    }

    /**
     * Passing a null KeyStore to the default-algorithm factory selects the platform's system trust
     * store.
     */
    private fun createTrustManager(): X509TrustManager {
        val trustManagerFactory = TrustManagerFactory.getInstance(
            TrustManagerFactory.getDefaultAlgorithm()
        )
        trustManagerFactory.init(null as KeyStore?)
        val trustManagers = trustManagerFactory.trustManagers
        // OkHttp's sslSocketFactory(factory, trustManager) needs a single X509TrustManager. Any
        // other shape throws here, during init, so the component is never constructed.
        if (trustManagers.size != 1 || trustManagers[0] !is X509TrustManager) {
            throw IllegalStateException(
                "Unexpected default trust managers:"
                        + trustManagers.contentToString()
            )
        }
        return trustManagers[0] as X509TrustManager
    }

    /**
     * Unlike createRetrofit, this client has no error network interceptor, no relogin interceptor
     * and no logging, and it passes false as the request interceptor's flag.
     */
    private fun createDownloadClient(
        sslSocketFactory: SSLSocketFactory?,
        trustManager: X509TrustManager,
        cookieJar: CookieJar,
        networkCredential: NetworkCredential
    ): OkHttpClient {
        val interceptorForRequest = ApiRequestInterceptor(
            this.userSessionModel,
            singletonComponent.userAgent,
            networkCredential,
            false,
        )

        val okHttpClientBuilder = OkHttpClient.Builder()
            .addInterceptor(interceptorForRequest)
            .addInterceptor(ApiSetLanguageTagInterceptor(this.singletonComponent.device))
            .cookieJar(cookieJar)
        if (sslSocketFactory != null) {
            okHttpClientBuilder.sslSocketFactory(sslSocketFactory, trustManager)
        }

        return okHttpClientBuilder.build()
    }

    private fun createRetrofit(
        sslSocketFactory: SSLSocketFactory?,
        trustManager: X509TrustManager,
        cookieJar: CookieJar,
        networkCredential: NetworkCredential,
        forReloginLoginModel: LoginModel?
    ): Retrofit {
        // Non-null only for reloginRetrofit.
        val interceptorForErrorHandling =
            forReloginLoginModel?.let {
                ApiReloginInterceptor(it)
            }
        val interceptorForRequest = ApiRequestInterceptor(
            this.userSessionModel,
            singletonComponent.userAgent,
            networkCredential,
            true,
        )

        val okHttpClientBuilder = OkHttpClient.Builder()
        // Network interceptors run for each network attempt, including redirects, while
        // interceptors added with addInterceptor run once per call.
        okHttpClientBuilder.addNetworkInterceptor(
            ApiErrorNetworkInterceptor(
                true,
            )
        )
        // Added before the request interceptor. OkHttp runs application interceptors in the order
        // added, so relogin sees the final response after the request and language-tag
        // interceptors have run.
        if (interceptorForErrorHandling != null) {
            okHttpClientBuilder.addInterceptor(interceptorForErrorHandling)
        }
        val loggingInterceptor = HttpLoggingInterceptor()
        // Level NONE makes the logging interceptor log nothing.
        loggingInterceptor.level = HttpLoggingInterceptor.Level.NONE
        okHttpClientBuilder.addInterceptor(interceptorForRequest)
            .addInterceptor(ApiSetLanguageTagInterceptor(singletonComponent.device))
            .addNetworkInterceptor(loggingInterceptor)
            .cookieJar(cookieJar)
        if (sslSocketFactory != null) {
            okHttpClientBuilder.sslSocketFactory(sslSocketFactory, trustManager)
        }

        // Retrofit asks converter factories in the order added, so ApiResponseConverterFactory
        // gets each type before Moshi. Moshi handles Kotlin classes by reflection and dates as RFC
        // 3339 strings, and calls are subscribed on the io scheduler.
        return Retrofit.Builder()
            .baseUrl(userSessionModel.destinationOrigin)
            .addConverterFactory(ApiResponseConverterFactory())
            .addConverterFactory(MoshiConverterFactory.create(Moshi.Builder().add(KotlinJsonAdapterFactory()).add(Date::class.java, Rfc3339DateJsonAdapter()).build()))
            .addCallAdapterFactory(RxJava3CallAdapterFactory.createWithScheduler(Schedulers.io()))
            .client(okHttpClientBuilder.build())
            .build()
    }

    fun retain() {
        // Once the bag is disposed, the component cannot be retained again.
        if (disposeBag.isDisposed) {
            throw IllegalStateException("UserSingleton's DisposedBag is already disposed")
        } else {
            this.retainCount++
        }
    }

    // Disposes all held models once the last holder has released this component
    fun release() {
        // For example, two retains give a count of 2; the first release leaves 1, and the second
        // reaches 0 and disposes the models.
        this.retainCount--
        if (this.retainCount == 0) {
            this.disposeBag.dispose()
        }
    }
    // endregion
}
