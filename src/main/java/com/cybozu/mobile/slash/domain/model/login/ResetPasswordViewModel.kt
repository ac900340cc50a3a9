/*
 * Exposes the reset-password model's subjects as write-only observers, so the view can push both
 * password fields and the reset and cancel requests into that model.
 */
package com.cybozu.mobile.slash.domain.model.login

import com.cybozu.mobile.slash.domain.compatibility.NopDisposableModel
import io.reactivex.rxjava3.core.Observer
import kotlin.Unit

class ResetPasswordViewModel(
    resetPasswordModel: ResetPasswordModel
) : NopDisposableModel {

    val newPassword: Observer<String> = resetPasswordModel.newPasswordSubject
    val retypePassword: Observer<String> = resetPasswordModel.retypePasswordSubject

    val tryReset: Observer<Unit> = resetPasswordModel.tryReset
    val cancelReset: Observer<Unit> = resetPasswordModel.cancelReset
}
