/*
 * Gives a view direct access to the modification model's subjects: username is readable and
 * writable, password is write-only, and confirm or cancel events are forwarded to tryUpdate and
 * cancelUpdate.
 */
package com.cybozu.mobile.slash.domain.model.login

import com.cybozu.mobile.slash.domain.compatibility.NopDisposableModel
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Observer

class ModifyUsernamePasswordViewModel(
    modifyUsernamePasswordModel: ModifyUsernamePasswordModel
): NopDisposableModel {

    // Public I/O
    val usernameObservable: Observable<String> = modifyUsernamePasswordModel.usernameSubject
    /**
     * Writes here go through the model's binding into LoginParameterStoreModel.
     */
    val usernameObserver: Observer<String> = modifyUsernamePasswordModel.usernameSubject
    val password: Observer<String> = modifyUsernamePasswordModel.passwordSubject
    val tryUpdate: Observer<Unit> = modifyUsernamePasswordModel.tryUpdate
    val cancelUpdate: Observer<Unit> = modifyUsernamePasswordModel.cancelUpdate
}
