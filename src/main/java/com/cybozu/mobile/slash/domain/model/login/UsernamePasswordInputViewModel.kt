/*
 * Connects a username and password login screen to SetupNewConnectionModel. Typed values go into
 * the model's username and password, and state and login results are read back from it. isValid
 * allows submitting only while both fields are non-empty and nothing is loading. Password reset
 * requests from the reset model are turned into the given reset view model and queued for the
 * screen.
 */
package com.cybozu.mobile.slash.domain.model.login

import com.cybozu.mobile.slash.domain.compatibility.Builder
import com.cybozu.mobile.slash.domain.compatibility.CBMQueue
import com.cybozu.mobile.slash.domain.compatibility.DisposableModel
import com.cybozu.mobile.slash.domain.compatibility.DoNothingObserver
import com.cybozu.mobile.slash.domain.compatibility.disposed
import com.cybozu.mobile.slash.domain.compatibility.value
import com.cybozu.mobile.slash.domain.platform.Device
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.kotlin.Observables
import io.reactivex.rxjava3.kotlin.subscribeBy

class UsernamePasswordInputViewModel(
    input: UsernamePasswordInputInput,
    private val setupNewConnectionModel: SetupNewConnectionModel,
    device: Device,
    builder: Builder,
    resetPasswordViewModel: ResetPasswordViewModel,
    resetPasswordModel: ResetPasswordModel,
    twoFactorAuthModel: TwoFactorAuthModel
) : DisposableModel {
    override val disposeBag = CompositeDisposable()

    private val passwordResetRequestedQueue = CBMQueue<ResetPasswordViewModel>()
    val passwordResetRequested: Observable<ResetPasswordViewModel> =
        passwordResetRequestedQueue.asObservable()

    /**
     * A non-empty username supplied by the input is fixed: it is pushed once in init and edits are
     * then routed to a DoNothingObserver, so the field cannot change it. An empty one is typed in.
     */
    val usernameEditable = input.username.isNullOrEmpty()
    val usernameInput: Observer<String> =
        if (usernameEditable) setupNewConnectionModel.username else DoNothingObserver()
    val userNameOutput: Observable<String> = setupNewConnectionModel.username
    val passwordInput: Observer<String> = setupNewConnectionModel.userPassword
    val onNext: Observer<Unit> = setupNewConnectionModel.onCreateNewConnectionObserver
    val loginSuccessObservable = setupNewConnectionModel.loginSuccessObservable
    val loginFailureObservable: Observable<Throwable> = setupNewConnectionModel.loginFailureObservable
    private val usernameFilled = setupNewConnectionModel.username.map { it.isNotEmpty() }
    private val passwordFilled = setupNewConnectionModel.userPassword.map { it.isNotEmpty() }
    /**
     * combineLatest emits only after all three sources have emitted; for example username "a",
     * password "" and loading false gives false, and typing a password then gives true.
     */
    val isValid: Observable<Boolean> = Observables.combineLatest(
        usernameFilled,
        passwordFilled,
        setupNewConnectionModel.activityIndicator.loading
    ).map { it.first && it.second && !it.third }
    val twoFactorAuthRequested = twoFactorAuthModel.twoFactorAuthRequested

    /**
     * The field values are read from the model on demand, not from the input observers.
     */
    val username: String
        get() = setupNewConnectionModel.username.value(defaultValue = "")
    val password: String
        get() = setupNewConnectionModel.userPassword.value(defaultValue = "")
    /**
     * Computed once at construction, and an empty string when cbmUrl returns null.
     */
    val host =
        builder.cbmUrl(input.urlString)?.host ?: ""

    val regionCode = device.regionCode

    init {
        // A null username pushes nothing, but an empty string is still pushed even though the
        // field stays editable.
        input.username?.let { setupNewConnectionModel.username.onNext(it) }

        // Every emission maps to the same resetPasswordViewModel instance, and the subscription is
        // held in disposeBag until this model is disposed.
        resetPasswordModel.passwordResetRequested
            .map { resetPasswordViewModel }
            .subscribeBy { passwordResetRequestedQueue.push(it) }
            .disposed(by = disposeBag)
    }
}
