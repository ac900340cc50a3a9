/*
 * Connects a two-factor token screen to the shared ConnectionSettingModel. Token input and output
 * are both the model's own token stream, and the next action forwards to its save-with-login
 * signal. The next button depends on the token being present and no request loading. Construction
 * derives the host from the input URL and seeds the model's username and password from the input.
 */
package com.cybozu.mobile.rwdomain.model.login

import com.cybozu.mobile.rwdomain.compatibility.Builder
import com.cybozu.mobile.rwdomain.compatibility.None
import com.cybozu.mobile.rwdomain.compatibility.NopDisposableModel
import com.cybozu.mobile.rwdomain.compatibility.Optional
import com.cybozu.mobile.rwdomain.compatibility.Some
import com.cybozu.mobile.rwdomain.compatibility.isNumber
import com.cybozu.mobile.rwdomain.compatibility.value
import com.cybozu.mobile.rwdomain.platform.Device

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.rxkotlin.Observables

class TwoFactorTokenInputViewModel(
    input: TwoFactorTokenInputInput,
    private val connectionSettingModel: ConnectionSettingModel,
    private val device: Device,
    builder: Builder
) : NopDisposableModel {

    val twoFactorTokenInput: Observer<Optional<String>>
    val twoFactorTokenOutput: Observable<Optional<String>>
    val onNext: Observer<Unit>
    val nextEnabled: Observable<Boolean>
    val domain: String
    val regionCode: String

    init {
        this.twoFactorTokenInput = connectionSettingModel.twoFactorToken
        this.twoFactorTokenOutput = connectionSettingModel.twoFactorToken
        this.onNext = connectionSettingModel.onSaveSettingWithLogin

        val twoFactorTokenFilled = connectionSettingModel.twoFactorToken
            .map { (it.toNullable()?.length ?: 0) > 0 }
        // combineLatest emits only after both streams have emitted; for example, token "12" while
        // loading gives false.
        this.nextEnabled = Observables.combineLatest(twoFactorTokenFilled, connectionSettingModel.activityIndicator.loading)
            .map { (isFill, isLoading) -> isFill && !isLoading }

        val rwURL = builder.rwURL(input.urlString)
        // Falls back to an empty host when the URL cannot be built.
        this.domain = rwURL?.host ?: ""
        this.regionCode = device.regionCode

        // A null username is sent as an empty string, while the password is forwarded unchanged.
        connectionSettingModel.username.onNext(input.username ?: "")
        connectionSettingModel.userPassword.onNext(input.password)
    }

    fun pasteTokenIfNeeded() {
        val currentToken = connectionSettingModel.twoFactorToken.value(None.of()).toNullable()
        // An existing token is never overwritten by the clipboard.
        if ((currentToken?.length ?: 0) == 0) {
            val copiedToken = device.pasteBoardValue
            // Only a six-character numeric clipboard value is pasted: "123456" is accepted, but
            // "12345" and "12a456" are ignored.
            if (copiedToken != null && copiedToken.length == 6 && copiedToken.isNumber()) {
                connectionSettingModel.twoFactorToken.onNext(Some.of(copiedToken))
            }
        }
    }
}
