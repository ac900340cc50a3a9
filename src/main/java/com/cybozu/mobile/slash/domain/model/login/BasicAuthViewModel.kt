/*
 * Collects a basic-auth username and password through subjects and, on request, pings the
 * session's destination origin with them, saving the pair only when the ping emits. The username
 * starts from the stored network credential and the password starts empty. updateBasicAuth reads
 * whatever the subjects hold at call time, so the UI must push both values first. The ping
 * subscription is tied to disposeBag.
 */
package com.cybozu.mobile.slash.domain.model.login

import com.cybozu.mobile.slash.domain.compatibility.DisposableModel
import com.cybozu.mobile.slash.domain.compatibility.disposed
import com.cybozu.mobile.slash.domain.compatibility.value
import com.cybozu.mobile.slash.domain.model.general.UserSessionModel
import com.cybozu.mobile.slash.domain.repository.PingRepository
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.kotlin.subscribeBy
import io.reactivex.rxjava3.subjects.BehaviorSubject
import io.reactivex.rxjava3.subjects.CompletableSubject

class BasicAuthViewModel(
    private val pingModel: PingModel,
    private val userSessionModel: UserSessionModel,
    private val updateBasicCredentialModel: UpdateBasicCredentialModel
) : DisposableModel {
    override val disposeBag = CompositeDisposable()

    val userNameObserver: Observer<String>
    private val userNameSubject: BehaviorSubject<String> = BehaviorSubject.createDefault(userSessionModel.networkCredential.basicUsername.orEmpty())
    val userNameObservable: Observable<String>

    val passwordObserver: Observer<String>
    private val passwordSubject: BehaviorSubject<String> = BehaviorSubject.createDefault("")

    init {
        userNameObserver = userNameSubject
        userNameObservable = userNameSubject

        passwordObserver = passwordSubject
    }

    /**
     * The CompletableSubject is hot, so the ping starts on this call, not on subscription. The
     * first onNext stores the credentials and completes it, and an error is passed on. If ping
     * completes without emitting, the returned Completable never terminates.
     */
    fun updateBasicAuth() : Completable {
        val basicAuth = PingRepository.BasicAuth(userNameSubject.value(""),
                passwordSubject.value(""))

        val subject = CompletableSubject.create()

        pingModel
            .ping(userSessionModel.destinationOrigin, basicAuth)
            .subscribeBy(onError = {
                subject.onError(it)
            }, onNext = {
                updateBasicCredentialModel.update(basicAuth.username, basicAuth.password)
                subject.onComplete()
            }).disposed(disposeBag)

        return subject
    }
}
