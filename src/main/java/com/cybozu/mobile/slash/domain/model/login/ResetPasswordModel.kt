/*
 * Drives a request for a new password. requestPasswordReset proceeds only while something observes
 * passwordResetRequested; it clears both password fields and then signals the request. The
 * returned stream emits once per tryReset and fails on cancelReset. Every value written to
 * newPasswordSubject or retypePasswordSubject is copied into LoginParameterStoreModel by
 * subscriptions held in disposeBag.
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

class ResetPasswordModel(
    private val loginParameterStoreModel: LoginParameterStoreModel
): DisposableModel {

    // Internal subject
    private val passwordResetRequestedSubject = PublishSubject.create<Unit>()
    private val tryResetSubject = PublishSubject.create<Unit>()
    private val cancelResetSubject = PublishSubject.create<Unit>()

    // Bag
    override val disposeBag = CompositeDisposable()

    // Public Subjects
    val newPasswordSubject = BehaviorSubject.createDefault("")
    val retypePasswordSubject = BehaviorSubject.createDefault("")

    // Public I/O
    val passwordResetRequested: Observable<Unit> = passwordResetRequestedSubject
    val tryReset: Observer<Unit> = tryResetSubject
    val cancelReset: Observer<Unit> = cancelResetSubject

    init {
        setupBindingForLoginParameter()
    }

    /**
     * Binding.
     */
    private fun setupBindingForLoginParameter() {
        // Subscribing to a BehaviorSubject stores the initial empty string at once, then stores
        // each later edit.
        newPasswordSubject
            .subscribeBy(onNext = { loginParameterStoreModel.store(newPassword = it) })
            .disposed(by = disposeBag)

        retypePasswordSubject
            .subscribeBy(onNext = { loginParameterStoreModel.store(retypePassword = it) })
            .disposed(by = disposeBag)
    }

    /**
     * Request to reset password.
     */
    fun requestPasswordReset(): Observable<Unit>? =
        if (passwordResetRequestedSubject.hasObservers())
            /**
             * Returns null when nothing observes passwordResetRequested. Otherwise each tryReset
             * emits Unit, and a cancelReset throws inside map, which ends the merged stream with
             * the failure error.
             */
            Observable.merge(
                tryResetSubject,
                cancelResetSubject.map {
                    throw CBMError.failure("ResetPasswordModel reset password is canceled.")
                }
        ).also {
            // Clearing both fields also clears the stored values through the bindings, so a
            // repeated request starts empty.
            newPasswordSubject.onNext("")
            retypePasswordSubject.onNext("")
            // Sent after the fields are cleared, so observers reacting to the request see empty
            // inputs.
            passwordResetRequestedSubject.onNext(Unit)
        } else null
}
