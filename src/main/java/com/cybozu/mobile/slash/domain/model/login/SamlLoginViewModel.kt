/*
 * Passes the connection-setup model's login trigger and its success and failure streams straight
 * through to the SAML login view, with no logic of its own.
 */
package com.cybozu.mobile.slash.domain.model.login

import com.cybozu.mobile.slash.domain.compatibility.NopDisposableModel
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Observer
import kotlin.Unit

class SamlLoginViewModel(
    private val setupNewConnectionModel: SetupNewConnectionModel
) : NopDisposableModel {

    /**
     * Each value sent here starts a login with whatever username and password the setup model
     * currently holds.
     */
    val onCreateNewConnectionInput: Observer<Unit> = setupNewConnectionModel.onCreateNewConnectionObserver
    val loginSuccessObservable: Observable<Unit> = setupNewConnectionModel.loginSuccessObservable
    val loginFailureObservable: Observable<Throwable> = setupNewConnectionModel.loginFailureObservable
}
