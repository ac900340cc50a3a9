/*
 * Connects the username/password screen to the shared ConnectionSettingModel. Password and
 * editable username input write straight into the model's streams. Validity combines both fields
 * with the loading state, and the next action and two-factor signal pass through from the model.
 * Construction also copies the certificate and basic-auth values from the input into the model and
 * derives the host from the URL.
 */
package com.cybozu.mobile.rwdomain.model.login

import com.cybozu.mobile.rwdomain.compatibility.Builder
import com.cybozu.mobile.rwdomain.compatibility.NopDisposableModel
import com.cybozu.mobile.rwdomain.compatibility.toOptional
import com.cybozu.mobile.rwdomain.compatibility.value
import com.cybozu.mobile.rwdomain.platform.Device

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.rxkotlin.Observables
import io.reactivex.subjects.BehaviorSubject

class UsernamePasswordInputViewModel(
    input: UsernamePasswordInputInput,
    private val connectionSettingModel: ConnectionSettingModel,
    device: Device,
    builder: Builder
) : NopDisposableModel {

    val usernameInput: Observer<String>
    val usernameEditable: Boolean
    val userNameOutput: Observable<String>
    val passwordInput: Observer<String>
    val onNext: Observer<Unit>
    val isValid: Observable<Boolean>
    val twoFactorAuthRequired: Observable<Unit>
    val host: String
    val regionCode: String

    init {
        // A null username makes the field editable and wires it to the model. A given username is
        // pushed into the model once and the field is locked, using a separate subject so view
        // edits never reach the model.
        if (input.username == null) {
            usernameInput = connectionSettingModel.username
            usernameEditable = true
        } else {
            connectionSettingModel.username.onNext(input.username!!)
            usernameEditable = false
            usernameInput = BehaviorSubject.createDefault(input.username!!)
        }

        userNameOutput = connectionSettingModel.username
        passwordInput = connectionSettingModel.userPassword
        onNext = connectionSettingModel.onSaveSettingWithLogin
        // Emits true only when both fields are non-empty and nothing is loading; for example,
        // "alice" with an empty password gives false.
        isValid = Observables.combineLatest(
            connectionSettingModel.username.map { it.length > 0 },
            connectionSettingModel.userPassword.map { it.length > 0 },
            connectionSettingModel.activityIndicator.loading
        )
            .map { (isUserFill, isPasswordFill, isLoading) -> isUserFill && isPasswordFill && !isLoading }

        twoFactorAuthRequired = connectionSettingModel.twoFactorAuthRequired

        val rwURL = builder.rwURL(input.urlString)
        // Falls back to an empty string when the URL cannot be built.
        this.host = rwURL?.host ?: ""

        // Null input values are forwarded as well, wrapped by toOptional.
        connectionSettingModel.pfxBase64.onNext(input.pfxBase64.toOptional())
        connectionSettingModel.pfxPassword.onNext(input.pfxPassword.toOptional())
        connectionSettingModel.basicUsername.onNext(input.basicUsername.toOptional())
        connectionSettingModel.basicPassword.onNext(input.basicPassword.toOptional())
        regionCode = device.regionCode
    }

    /**
     * Reads the model's current username, or "" when it holds none.
     */
    val username: String
        get() = this.connectionSettingModel.username.value(defaultValue = "")

    val password: String
        get() = this.connectionSettingModel.userPassword.value(defaultValue = "")

}
