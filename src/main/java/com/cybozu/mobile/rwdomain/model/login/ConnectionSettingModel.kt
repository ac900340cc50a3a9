/*
 * Logs in with the credentials held in its subjects and, on success, saves the connection setting
 * and opens the top page. Callers fill the BehaviorSubjects and then emit on
 * onSaveSettingWithLogin, and init runs each emission through the activity indicator into
 * saveSettingWithLogin. Failures become domain errors on the shared ErrorModel. The one exception
 * is the two-factor-required code, which emits on twoFactorAuthRequired so the caller can collect
 * twoFactorToken and emit again.
 */
package com.cybozu.mobile.rwdomain.model.login

import com.cybozu.mobile.rwdomain.compatibility.Builder
import com.cybozu.mobile.rwdomain.compatibility.DisposableModel
import com.cybozu.mobile.rwdomain.compatibility.None
import com.cybozu.mobile.rwdomain.compatibility.Optional
import com.cybozu.mobile.rwdomain.compatibility.disposed
import com.cybozu.mobile.rwdomain.compatibility.flatMap
import com.cybozu.mobile.rwdomain.entity.SlashAPIError
import com.cybozu.mobile.rwdomain.foundation.RWDomainError
import com.cybozu.mobile.rwdomain.foundation.RWError
import com.cybozu.mobile.rwdomain.foundation.RWNetworkError
import com.cybozu.mobile.rwdomain.model.general.ErrorModel
import com.cybozu.mobile.rwdomain.platform.Device
import com.cybozu.mobile.rwdomain.repository.AuthRepository
import com.cybozu.mobile.rwdomain.repository.PingRepository
import com.cybozu.mobile.rwdomain.repository.SettingRepository

import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject

class ConnectionSettingModel(
    private val input: ConnectionSettingModelInput,
    private val device: Device,
    private val builder: Builder,
    private val authRepository: AuthRepository,
    private val settingRepository: SettingRepository,
    private val errorModel: ErrorModel,
    private val pingRepository: PingRepository
) : DisposableModel {
    /**
     * Holds the init subscription, so disposing it stops this model from reacting to
     * onSaveSettingWithLogin.
     */
    override val disposeBag = CompositeDisposable()
    internal val username = BehaviorSubject.createDefault<String>("")
    internal val userPassword = BehaviorSubject.createDefault("")
    /**
     * For these optional credentials, None means absent, and saveSettingWithLogin turns it into
     * null through toNullable.
     */
    internal val pfxBase64 = BehaviorSubject.createDefault<Optional<String>>(None.of())
    internal val pfxPassword = BehaviorSubject.createDefault<Optional<String>>(None.of())
    internal val basicUsername = BehaviorSubject.createDefault<Optional<String>>(None.of())
    internal val basicPassword = BehaviorSubject.createDefault<Optional<String>>(None.of())
    internal val twoFactorToken = BehaviorSubject.createDefault<Optional<String>>(None.of())
    /**
     * Emits when login is rejected with CB_TW01, telling the caller a two-factor token is needed.
     */
    internal val twoFactorAuthRequired = PublishSubject.create<Unit>()
    internal val onSaveSettingWithLogin = PublishSubject.create<Unit>()

    private val urlString: String = input.urlString
    internal val activityIndicator = builder.rxActivityIndicator()

    init {
        // Each emission starts one login attempt. Because saveSettingWithLogin maps every error to
        // Unit, a failed attempt never ends this subscription.
        onSaveSettingWithLogin.flatMap(activityIndicator) { saveSettingWithLogin().toObservable() }
            .subscribe()
            .disposed(by = disposeBag)
    }

    private fun saveSettingWithLogin(): Single<Unit> {
        // Subject values are read once, when the attempt starts, so later edits do not affect a
        // login in progress.
        val username = username.value ?: ""
        val password = userPassword.value ?: ""
        val pfxBase64 = pfxBase64.value?.toNullable()
        val pfxPassword = pfxPassword.value?.toNullable()
        val basicUsername = basicUsername.value?.toNullable()
        val basicPassword = basicPassword.value?.toNullable()
        val twoFactorToken = twoFactorToken.value?.toNullable()

        val connectionSetting = builder.connectionSetting(urlString, username, password, pfxBase64, pfxPassword, basicUsername, basicPassword)

        return authRepository.login(connectionSetting.username, connectionSetting.password, twoFactorToken)
            .flatMap {
                // A fresh id is made for each successful login, so every save stores a new setting
                // rather than overwriting an earlier one.
                val connectionSettingId = device.newUUID()

                // The setting is saved under the new id, together with the trusted cookie from the
                // login result, before the application data is pointed at that id.
                settingRepository.save(connectionSettingId, connectionSetting, it.tfaTrustedCookie)
                val applicationData = settingRepository.loadApplicationData()
                applicationData.connectionSettingId = connectionSettingId
                settingRepository.save(applicationData)

                device.open(builder.rwURL("rw://localhost/rw/toppage")!!)

                Single.just(Unit)
            }
            .onErrorReturn { error ->
                if (error is RWError.Network && error.type is RWNetworkError.HTTP ) {
                    // For HTTP failures, the status code is passed to pingRepository, which picks
                    // the domain error type to report.
                    errorModel.fire(RWError.domain(pingRepository.getPingErrorType(error.type.code)))

                } else if (error is RWError.Network && error.type is RWNetworkError.API && error.type.code == SlashAPIError.CB_VA01.rawValue) {

                    // The same CB_VA01 code means bad credentials when no token was sent, and a
                    // bad token when one was.
                    if (twoFactorToken == null) {
                        errorModel.fire(RWError.domain(RWDomainError.LoginInvalidUsernamePassword))
                    } else {
                        errorModel.fire(RWError.domain(RWDomainError.LoginInvalidTwoFactorAuth))
                    }

                } else if (error is RWError.Network && error.type is RWNetworkError.API && error.type.code == SlashAPIError.CB_TW01.rawValue) {
                    twoFactorAuthRequired.onNext(Unit)

                } else if (error is RWError.Network && error.type is RWNetworkError.API && error.type.code == SlashAPIError.CB_TO01.rawValue) {
                    errorModel.fire(RWError.domain(RWDomainError.LoginInvalidTwoFactorAuth))

                } else {
                    errorModel.fire(RWError.domain(RWDomainError.LoginUnknownError(error)))
                }
                // Every failure still completes with Unit, after it has been reported.
                Single.just(Unit)
            }
    }
}
