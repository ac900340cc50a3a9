/*
 * Builds and owns the per-session services for one connection: a user session model, a shared
 * cookie store, TLS settings from an optional client certificate, two Retrofit clients, a download
 * client, and the login, logout, push and file models built on them. The constructor wires these
 * in dependency order. The session model comes first, and the auto-login clients are built only
 * after the login model exists. Lifetime is reference counted: retain and release move a counter,
 * and when it falls to zero the disposable models in the bag are all disposed together.
 */
package com.cybozu.mobile.rw.legacyShared.fabric.di

import android.content.pm.PackageManager

import androidx.annotation.UiThread

import com.cybozu.mobile.rw.legacyShared.domainimpl.platform.CacheManagerImpl
import com.cybozu.mobile.rw.legacyShared.domainimpl.platform.CookieSynchronizerImpl
import com.cybozu.mobile.rw.legacyShared.domainimpl.platform.RWCookieManager
import com.cybozu.mobile.rw.legacyShared.file.FileLocalDataSource
import com.cybozu.mobile.rw.legacyShared.file.FileRemoteDataSource
import com.cybozu.mobile.rw.legacyShared.repository.FileRepositoryImpl
import com.cybozu.mobile.rwdomain.foundation.Navigator
import com.cybozu.mobile.rwdomain.foundation.NavigatorImpl
import com.cybozu.mobile.rwdomain.platform.CookieSynchronizer
import com.cybozu.mobile.rwdomain.repository.FileRepository
import com.cybozu.mobile.slash.android.api.ApiErrorNetworkInterceptor
import com.cybozu.mobile.slash.android.api.ApiResponseConverterFactory
import com.cybozu.mobile.slash.android.api.AutoLoginInterceptor
import com.cybozu.mobile.slash.android.api.LoginURLNetworkInterceptor
import com.cybozu.mobile.slash.android.api.QuotePreservingCookieJar
import com.cybozu.mobile.slash.android.api.RWRequestInterceptor
import com.cybozu.mobile.slash.android.api.SetLanguageTagInterceptor
import com.cybozu.mobile.slash.android.domainimpl.repository.AuthRepositoryImpl
import com.cybozu.mobile.slash.android.domainimpl.repository.DeviceKeyRepositoryImpl
import com.cybozu.mobile.slash.android.domainimpl.repository.SamlRepositoryImpl
import com.cybozu.mobile.slash.android.domainimpl.repository.SlashRepositoryImpl
import com.cybozu.mobile.slash.android.util.ClientCertificateUtil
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
import java.util.Date

import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

import kotlinx.coroutines.Dispatchers

import okhttp3.CookieJar
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory
import retrofit2.converter.moshi.MoshiConverterFactory

import timber.log.Timber

import java.security.KeyStore

/**
 * Built by UserSingletonComponentManager either from a connection setting or from a stored uuid,
 * both passed in through input.
 */
class UserSingletonComponent(
    val singletonComponent: SingletonComponent,
    input: UserSessionModelInput,
    packageManager: PackageManager,
) : Component {
    val userSessionModel: UserSessionModel
    val cacheManager: CacheManager
    /**
     * One jar over the same RWCookieManager that cookieSynchronizer wraps, shared by all three
     * HTTP clients so they see the same cookies.
     */
    private val cookieJar: QuotePreservingCookieJar
    val cookieSynchronizer: CookieSynchronizer
    /**
     * Null when the credential has no client certificate or loading it failed; the clients then
     * keep OkHttp's default TLS socket factory.
     */
    private val sslSocketFactory: SSLSocketFactory?
    private val trustManager: X509TrustManager
    /**
     * Built without auto-login and used by the auth, SAML and slash repositories.
     */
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

    /**
     * Client for file downloads, with auto-login but without the API error interceptor, logging or
     * converters.
     */
    val downloadClient: OkHttpClient
    /**
     * Same setup as retrofit plus an AutoLoginInterceptor driven by loginModel, so it can only be
     * built after loginModel exists.
     */
    val reloginRetrofit: Retrofit
    val navigator: Navigator

    private val slashRepository: SlashRepository
    val pushNotificationConfigureModel: PushNotificationConfigureModel
    val logoutModel: LogoutModel
    val fileRepository: FileRepository

    /**
     * Number of outstanding retain calls; release disposes the bag when this reaches zero.
     */
    private var retainCount: Int = 0

    /**
     * Holds the disposable models from init; once disposed, retain throws, so the component cannot
     * be reused.
     */
    private val disposeBag = CompositeDisposable()

    init {
        // Built first because the cookie manager, the interceptors, the base URL and the file
        // storage all read from it.
        userSessionModel = UserSessionModelImpl(
            input,
            singletonComponent.device,
            singletonComponent.settingRepository,
            singletonComponent.builder
        )
        cacheManager = CacheManagerImpl()
        // The cookie manager is scoped to this session model, and both the jar and the
        // synchronizer wrap this single instance.
        val manager = RWCookieManager(userSessionModel)
        cookieJar = QuotePreservingCookieJar(manager)
        cookieSynchronizer = CookieSynchronizerImpl(manager)

        // The socket factory and trust manager are made before any client because every client
        // builder receives both.
        sslSocketFactory = createSSLSocketFactory(userSessionModel.networkCredential)
        trustManager = createTrustManager()
        // The plain client must come first: authRepository and samlRepository need it, and the
        // login model built from them is needed in turn by the auto-login clients below.
        retrofit = createRetrofit(sslSocketFactory, trustManager, cookieJar, null)

        authRepository = AuthRepositoryImpl(retrofit)
        samlRepository = SamlRepositoryImpl(
            retrofit,
            userSessionModel,
            singletonComponent.samlAuthEventDelegate,
            packageManager,
            singletonComponent.slashProvidedService
        )

        // All the login sub-models share this one parameter store.
        loginParameterStoreModel = LoginParameterStoreModel(userSessionModel)
        modifyUsernamePasswordModel = ModifyUsernamePasswordModel(loginParameterStoreModel)
        resetPasswordModel = ResetPasswordModel(loginParameterStoreModel)
        twoFactorAuthModel = TwoFactorAuthModel(loginParameterStoreModel)
        loginRecoveryModel = LoginRecoveryModel(
            modifyUsernamePasswordModel,
            resetPasswordModel,
            twoFactorAuthModel,
            singletonComponent.errorModel
        )
        saveCredentialModel = SaveCredentialModel(
            singletonComponent.settingRepository,
            userSessionModel,
            singletonComponent.builder
        )
        // Login gets the repositories built on the plain client, so the requests they send do not
        // pass through AutoLoginInterceptor.
        loginModel = LoginModelImpl(
            userSessionModel,
            authRepository,
            samlRepository,
            saveCredentialModel,
            loginParameterStoreModel,
            loginRecoveryModel,
            singletonComponent.builder
        )

        downloadClient = createDownloadClient(sslSocketFactory, trustManager, cookieJar, loginModel)
        reloginRetrofit = createRetrofit(sslSocketFactory, trustManager, cookieJar, loginModel)
        navigator = NavigatorImpl(
            singletonComponent.urlRouter,
            userSessionModel,
            singletonComponent.dotcomUtility,
            singletonComponent.builder
        )

        slashRepository = SlashRepositoryImpl(retrofit)
        // The device key repository receives both clients, the auto-login one first.
        val deviceKeyRepository = DeviceKeyRepositoryImpl(
            reloginRetrofit,
            retrofit,
            singletonComponent.slashProvidedService
        )
        pushNotificationConfigureModel = PushNotificationConfigureModel(
            deviceKeyRepository,
            singletonComponent.settingRepository,
            singletonComponent.pushNotificationPlatformModel,
        )
        logoutModel = LogoutModelImpl(
            userSessionModel,
            singletonComponent.settingRepository,
            slashRepository,
            cacheManager,
            pushNotificationConfigureModel,
            singletonComponent.builder
        )

        // Downloads go through downloadClient, so they carry session cookies and auto-login; local
        // files are scoped by the session's uuid.
        fileRepository = FileRepositoryImpl(
            fileRemoteDataSource = FileRemoteDataSource(
                downloadClient, Dispatchers.IO
            ),
            fileLocalDataSource = FileLocalDataSource(
                singletonComponent.applicationContext,
                connectionSettingId = userSessionModel.uuid,
                Dispatchers.IO
            )
        )

        // Only these models are disposed on the last release; the repositories, clients and
        // navigator are not in the bag.
        disposeBag.addAll(
            userSessionModel,
            saveCredentialModel,
            loginParameterStoreModel,
            modifyUsernamePasswordModel,
            resetPasswordModel,
            twoFactorAuthModel,
            loginRecoveryModel,
            loginModel,
            logoutModel,
            pushNotificationConfigureModel
        )
    }

    /**
     * Returns a TLS socket factory that presents the certificate from the credential's base64 PFX.
     * It returns null when either field is missing, when ClientCertificateUtil.load gives null, or
     * when any exception is thrown; IOExceptions are logged at verbose level and others at error
     * level.
     */
    private fun createSSLSocketFactory(networkCredential: NetworkCredential): SSLSocketFactory? {
        val pfxBase64 = networkCredential.pfxBase64
        val pfxPassword = networkCredential.pfxPassword

        if (pfxBase64 == null || pfxPassword == null) {
            return null
        }

        try {
            val sslContext = SSLContext.getInstance("TLS")
            val result = ClientCertificateUtil.load(pfxBase64, pfxPassword)
            if (result != null) {
                sslContext.init(result.keyManagers, null, null)
                // this trustManagers is nullable, it means "use default trust managers"
                // we declare trust manager variable, and OkHttpClientBuilder, defined later, handles nullable parameter.
                return sslContext.socketFactory
            }
        } catch (ex: IOException) {
            Timber.v(ex)
        } catch (ex: Exception) {
            Timber.e(ex)
        }
        return null
    }

    // The platform's default trust manager, passed to OkHttp together with the client certificate socket factory.
    private fun createTrustManager(): X509TrustManager {
        val trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
        // A null KeyStore makes the factory use the platform's default trusted certificates.
        trustManagerFactory.init(null as KeyStore?)
        val trustManagers = trustManagerFactory.trustManagers

        // OkHttp's sslSocketFactory overload takes a single X509TrustManager, so any other result,
        // such as two managers, makes construction of the whole component throw
        // IllegalStateException.
        if (trustManagers.size != 1 || trustManagers[0] !is X509TrustManager) {
            throw IllegalStateException(
                "Unexpected default trust managers:" + trustManagers.contentToString()
            )
        }

        return trustManagers[0] as X509TrustManager
    }

    /**
     * With forReloginLoginModel null there would be no auto-login interceptor, but init always
     * passes loginModel here.
     */
    private fun createDownloadClient(
        sslSocketFactory: SSLSocketFactory?,
        trustManager: X509TrustManager,
        cookieJar: CookieJar,
        forReloginLoginModel: LoginModel?,
    ): OkHttpClient {
        // Passes false as the third flag where createRetrofit passes true.
        val requestInterceptor = RWRequestInterceptor(
            userSessionModel,
            singletonComponent.userAgent,
            false
        )

        val authInterceptor = forReloginLoginModel?.let { AutoLoginInterceptor(loginModel = it) }

        // As a network interceptor it runs for each request actually sent over the network,
        // including redirect follow-ups.
        val clientBuilder = OkHttpClient.Builder()
            .addNetworkInterceptor(LoginURLNetworkInterceptor())
        // Added first, the auto-login interceptor is the outermost application interceptor and
        // wraps the request and language interceptors and the network call.
        authInterceptor?.let {
            clientBuilder.addInterceptor(it)
        }
        clientBuilder
            .addInterceptor(requestInterceptor)
            .addInterceptor(SetLanguageTagInterceptor(singletonComponent.device))
            .cookieJar(cookieJar)
        // Without a client certificate the builder keeps OkHttp's default TLS setup, and
        // trustManager goes unused.
        sslSocketFactory?.let {
            clientBuilder.sslSocketFactory(it, trustManager)
        }

        return clientBuilder.build()
    }

    /**
     * Called twice from init: once with null for the plain client and once with loginModel for
     * reloginRetrofit.
     */
    private fun createRetrofit(
        sslSocketFactory: SSLSocketFactory?,
        trustManager: X509TrustManager,
        cookieJar: CookieJar,
        forReloginLoginModel: LoginModel?
    ): Retrofit {

        val authInterceptor = forReloginLoginModel?.let { AutoLoginInterceptor(loginModel = it) }

        val requestInterceptor = RWRequestInterceptor(
            userSessionModel,
            singletonComponent.userAgent,
            true
        )

        val clientBuilder = OkHttpClient.Builder()
            .addNetworkInterceptor(ApiErrorNetworkInterceptor(throwOnStatus401 = true))
        authInterceptor?.let {
            clientBuilder.addInterceptor(it)
        }
        val loggingInterceptor = HttpLoggingInterceptor()
        // At level NONE the logging interceptor passes traffic through without logging anything.
        loggingInterceptor.level = HttpLoggingInterceptor.Level.NONE
        clientBuilder
            .addInterceptor(requestInterceptor)
            .addInterceptor(SetLanguageTagInterceptor(singletonComponent.device))
            .addNetworkInterceptor(loggingInterceptor)
            .cookieJar(cookieJar)
        sslSocketFactory?.let {
            clientBuilder.sslSocketFactory(it, trustManager)
        }

        // Retrofit asks converter factories in the order they were added, so
        // ApiResponseConverterFactory gets first choice for each type and Moshi handles the types
        // it declines.
        val responseConverterFactory = ApiResponseConverterFactory()
        // Moshi adapts Kotlin classes by reflection and reads and writes Date fields as RFC 3339
        // strings.
        val jsonConverterFactory = MoshiConverterFactory.create(
            Moshi.Builder()
                .add(KotlinJsonAdapterFactory())
                .add(Date::class.java, Rfc3339DateJsonAdapter())
                .build()
        )
        // Calls are subscribed on the IO scheduler, so callers need not add subscribeOn.
        val rxCallAdapterFactory =
            RxJava3CallAdapterFactory.createWithScheduler(Schedulers.io())

        // Retrofit throws IllegalArgumentException if the session's destination origin does not
        // parse as an HTTP URL.
        return Retrofit.Builder()
            .baseUrl(userSessionModel.destinationOrigin)
            .addConverterFactory(responseConverterFactory)
            .addConverterFactory(jsonConverterFactory)
            .addCallAdapterFactory(rxCallAdapterFactory)
            .client(clientBuilder.build())
            .build()
    }

    /**
     * Disposing counts as one release, not an immediate dispose.
     */
    override fun dispose() = release()

    @UiThread
    fun retain() {
        // Once the count has reached zero the bag is disposed, so a later retain fails rather than
        // reviving disposed models.
        if (disposeBag.isDisposed) {
            throw (IllegalStateException("UserSingleton's DisposedBag is already disposed"))
        }
        retainCount += 1
    }

    @UiThread
    fun release() {
        // Example: after two retains the count is 2; the first release leaves 1, and the second
        // reaches 0 and disposes the bag.
        retainCount -= 1
        if (retainCount == 0) {
            disposeBag.dispose()
        }
    }
}
