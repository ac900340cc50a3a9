/*
 * Drives a request to re-enter username and password. requestModify proceeds only while something
 * observes updateRequested; it pre-fills the username from LoginParameterStoreModel, clears the
 * password and then signals the request. The returned stream emits once per tryUpdate and fails on
 * cancelUpdate. Every value pushed into usernameSubject or passwordSubject is written to the store
 * by subscriptions held in disposeBag.
 */
package com.cybozu.mobile.slash.domain.model.login

import com.cybozu.mobile.slash.domain.compatibility.DisposableModel
import com.cybozu.mobile.slash.domain.compatibility.disposed
import com.cybozu.mobile.slash.domain.foundation.CBMError
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.kotlin.subscribeBy
import io.reactivex.rxjava3.subjects.BehaviorSubject
import io.reactivex.rxjava3.subjects.PublishSubject

class ModifyUsernamePasswordModel(
    private val loginParameterStoreModel: LoginParameterStoreModel
): DisposableModel {

    // Internal subject
    private val updateRequestedSubject = PublishSubject.create<Unit>()
    private val tryUpdateSubject = PublishSubject.create<Unit>()
    private val cancelUpdateSubject = PublishSubject.create<Unit>()

    // Bag
    override val disposeBag = CompositeDisposable()

    // Public Subjects
    val usernameSubject = BehaviorSubject.createDefault("")
    val passwordSubject = BehaviorSubject.createDefault("")

    // Public I/O
    val updateRequested: Observable<Unit> = updateRequestedSubject
    val tryUpdate: Observer<Unit> = tryUpdateSubject
    val cancelUpdate: Observer<Unit> = cancelUpdateSubject

    init {
        setupBindingForLoginParameter()
    }

    /**
     * Binding.
     */
    private fun setupBindingForLoginParameter() {
        // Because these are BehaviorSubjects, subscribing here immediately stores the initial
        // empty strings, then stores every later edit.
        usernameSubject
            .subscribeBy(onNext = { loginParameterStoreModel.store(username = it) })
            .disposed(by = disposeBag)

        passwordSubject
            .subscribeBy(onNext = { loginParameterStoreModel.store(password = it) })
            .disposed(by = disposeBag)
    }

    /**
     * Request to modify username and password.
     */
    fun requestModify(): Observable<Unit>? =
        if (updateRequestedSubject.hasObservers())
            /**
             * Returns null when nothing observes updateRequested. Otherwise each tryUpdate emits
             * Unit, and a cancelUpdate throws inside map, which ends the merged stream with the
             * failure error.
             */
            Observable.merge(
                tryUpdateSubject,
                cancelUpdateSubject.map {
                    throw CBMError.failure("ModifyUsernamePasswordModel update credential is canceled.")
                }
            ).also {
                // These pushes pass through the bindings above, so the store receives its own
                // username back and an empty password.
                usernameSubject.onNext(loginParameterStoreModel.username)
                passwordSubject.onNext("")
                // Signalled last so observers reacting to the request already see the reset field
                // values.
                updateRequestedSubject.onNext(Unit)
            } else null

}
