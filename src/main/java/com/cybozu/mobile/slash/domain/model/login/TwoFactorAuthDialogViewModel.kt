/*
 * Gives a two-factor dialog the model's token and try/cancel inputs as direct references to the
 * model's subjects, and holds no subscriptions of its own.
 */
package com.cybozu.mobile.slash.domain.model.login

import com.cybozu.mobile.slash.domain.compatibility.NopDisposableModel
import io.reactivex.rxjava3.core.Observer

class TwoFactorAuthDialogViewModel(
    twoFactorAuthModel: TwoFactorAuthModel
) : NopDisposableModel {

    // Input
    val twoFactorToken: Observer<String> = twoFactorAuthModel.twoFactorToken

    val tryAuth: Observer<Unit> = twoFactorAuthModel.tryAuth
    /**
     * Makes the pending requestTwoFactorAuth stream fail.
     */
    val cancelAuth: Observer<Unit> = twoFactorAuthModel.cancelAuth
}
