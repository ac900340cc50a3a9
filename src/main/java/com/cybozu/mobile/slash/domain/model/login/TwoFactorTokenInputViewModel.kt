/*
 * Holds the state for entering a two-factor token. The same token stream from TwoFactorAuthModel
 * serves as both the input and the output. Try and cancel signals pass straight through to that
 * model. The view model also works out whether the next step is allowed from the token and the
 * network state, and takes the login results from SetupNewConnectionModel. pasteTokenIfNeeded can
 * fill an empty token from the clipboard.
 */
package com.cybozu.mobile.slash.domain.model.login

import com.cybozu.mobile.slash.domain.compatibility.Builder
import com.cybozu.mobile.slash.domain.compatibility.DisposableModel
import com.cybozu.mobile.slash.domain.compatibility.disposed
import com.cybozu.mobile.slash.domain.compatibility.isNumber
import com.cybozu.mobile.slash.domain.compatibility.value
import com.cybozu.mobile.slash.domain.model.general.UserSessionModel
import com.cybozu.mobile.slash.domain.platform.Device
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.kotlin.Observables

/**
 * OTP application token
 */
class TwoFactorTokenInputViewModel(
    userSessionModel: UserSessionModel,
    private val twoFactorAuthModel: TwoFactorAuthModel,
    setupNewConnectionModel: SetupNewConnectionModel,
    private val device: Device,
    builder: Builder,
    loginModel: LoginModel
) : DisposableModel {
    override val disposeBag = CompositeDisposable()

    val twoFactorTokenInput: Observer<String>
    val twoFactorTokenOutput: Observable<String>
    val tryAuth: Observer<Unit>
    val cancelAuth: Observer<Unit>
    val nextEnabled: Observable<Boolean>
    val domain: String
    val regionCode: String
    val loginSuccessObservable: Observable<Unit>
    val loginFailureObservable: Observable<Throwable>

    init {
        twoFactorTokenInput = twoFactorAuthModel.twoFactorToken
        twoFactorTokenOutput = twoFactorAuthModel.twoFactorToken
        tryAuth = twoFactorAuthModel.tryAuth
        cancelAuth = twoFactorAuthModel.cancelAuth

        // Subscribing with no handlers lets the request stream's side effects run, and the
        // subscription lasts until disposeBag is disposed.
        twoFactorAuthModel.twoFactorAuthRequested.subscribe().disposed(disposeBag)
        // Next is enabled only while the token is non-empty and no network request is running; for
        // example, token "12" while a request is running gives false. combineLatest emits nothing
        // until both sources have emitted.
        nextEnabled = Observables.combineLatest(twoFactorAuthModel.twoFactorToken.map { it.isNotEmpty() }, loginModel.networkRequesting).map {
            it.first && !it.second
        }

        // Falls back to an empty string when cbmUrl returns null.
        domain = builder.cbmUrl(userSessionModel.networkCredential.url)?.host ?: ""
        regionCode = device.regionCode

        loginSuccessObservable = setupNewConnectionModel.loginSuccessObservable
        loginFailureObservable = setupNewConnectionModel.loginFailureObservable
    }

    /**
     * Paste the string if it is copied to the paste board and looks like a token
     */
    fun pasteTokenIfNeeded() {
        // Any existing input, even partial, is never overwritten by the clipboard.
        val currentEnteredInput = twoFactorAuthModel.twoFactorToken.value("")
        if (currentEnteredInput.isNotEmpty()) {
            return
        }

        val clipString = device.pasteBoardValue
        // Accepts only six characters that pass isNumber, such as 123456; a null clipboard fails
        // the length check.
        if (clipString?.length == 6 && clipString.isNumber()) {
            twoFactorAuthModel.twoFactorToken.onNext(clipString)
        }
    }
}
