/*
 * Starts a login for a new connection each time the trigger observer gets a value, using the
 * username and password held in its two subjects. On success it stores the session uuid as the
 * current connection setting, fixes the cache's user singleton to that id and emits on the success
 * stream. On failure it emits a mapped domain error on the failure stream instead.
 */
package com.cybozu.mobile.slash.domain.model.login

import com.cybozu.mobile.slash.domain.compatibility.Builder
import com.cybozu.mobile.slash.domain.compatibility.DisposableModel
import com.cybozu.mobile.slash.domain.compatibility.RxActivityIndicator
import com.cybozu.mobile.slash.domain.compatibility.disposed
import com.cybozu.mobile.slash.domain.compatibility.flatMap
import com.cybozu.mobile.slash.domain.foundation.CBMDomainError
import com.cybozu.mobile.slash.domain.foundation.CBMError
import com.cybozu.mobile.slash.domain.foundation.CBMNetworkError
import com.cybozu.mobile.slash.domain.foundation.SlashDomainError
import com.cybozu.mobile.slash.domain.model.general.UserSessionModel
import com.cybozu.mobile.slash.domain.model.general.UserSessionModelInternal
import com.cybozu.mobile.slash.domain.platform.CacheManager
import com.cybozu.mobile.slash.domain.repository.SettingRepository
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.subjects.BehaviorSubject
import io.reactivex.rxjava3.subjects.PublishSubject

class SetupNewConnectionModel(
    private val builder: Builder,
    private val loginModel: LoginModel,
    private val settingRepository: SettingRepository,
    private val pingModel: PingModel,
    private val userSessionModel: UserSessionModel,
    private val cacheManager: CacheManager
) : DisposableModel {
    /**
     * Holds the trigger subscription from init; disposing it stops all later logins.
     */
    override val disposeBag = CompositeDisposable()

    internal val username: BehaviorSubject<String> = BehaviorSubject.createDefault("")
    internal val userPassword: BehaviorSubject<String> = BehaviorSubject.createDefault("")

    private val onCreateNewConnectionSubject = PublishSubject.create<Unit>()
    val onCreateNewConnectionObserver: Observer<Unit> = onCreateNewConnectionSubject

    private val loginResultSubject = PublishSubject.create<Unit>()
    val loginSuccessObservable: Observable<Unit> = loginResultSubject

    private val loginFailureSubject = PublishSubject.create<Throwable>()
    val loginFailureObservable: PublishSubject<Throwable> = loginFailureSubject

    /**
     * Given to the custom flatMap in init, which runs the logins under it.
     */
    internal val activityIndicator: RxActivityIndicator = builder.rxActivityIndicator()

    /**
     * Failures are turned into values in createNewConnection, so this subscription survives a
     * failed attempt and later triggers still run.
     */
    init {
        onCreateNewConnectionSubject.flatMap(activityIndicator) {
            createNewConnection()
        }
            .subscribe().disposed(disposeBag)
    }

    private fun createNewConnection(): Observable<Unit> {
        (userSessionModel as UserSessionModelInternal).modify(username.value ?: "", userPassword.value ?: "")
        return loginModel.login()
            .flatMap {
                val id = userSessionModel.uuid
                val applicationData = settingRepository.loadApplicationData()
                applicationData.connectionSettingId = id
                settingRepository.save(applicationData)

                cacheManager.fixUserSingleton(id)

                // Success goes out through the subject; the returned Unit only completes this
                // attempt.
                loginResultSubject.onNext(Unit)
                Observable.just(Unit)
            }
            .onErrorResumeNext {
                // Also catches exceptions thrown by the success steps above; each is reported,
                // then replaced with Unit.
                val error = convertToDomainError(it)
                loginFailureSubject.onNext(CBMError.domain(error))
                Observable.just(Unit)
            }
    }

    /**
     * Network errors use the overload below, domain errors keep their inner type, and anything
     * else becomes an unknown login error.
     */
    private fun convertToDomainError(error: Throwable): CBMDomainError {
        return when (error) {
            is CBMError.Network -> convertToDomainError(error)
            is CBMError.Domain -> error.type
            else -> SlashDomainError.LoginUnknownError(error)
        }
    }

    /**
     * HTTP errors use the ping model's status-code mapping; only one API code means invalid
     * credentials, and every other case is an unknown login error.
     */
    private fun convertToDomainError(error: CBMError.Network): CBMDomainError {
        return when (val type = error.type) {
            is CBMNetworkError.HTTP -> pingModel.getPingErrorType(type.code)
            is CBMNetworkError.API -> when (type.code) {
                "CB_VA01" -> SlashDomainError.LoginInvalidUsernamePassword
                else -> SlashDomainError.LoginUnknownError(error)
            }
            CBMNetworkError.InvalidResponse ->
                SlashDomainError.LoginUnknownError(error)
            CBMNetworkError.SessionExpired -> {
                SlashDomainError.LoginUnknownError(error)
            }
        }
    }
}
