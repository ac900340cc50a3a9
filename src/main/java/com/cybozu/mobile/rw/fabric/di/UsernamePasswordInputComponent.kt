/*
 * Builds the username/password login view model with its own connection-setup model and a
 * reset-password view model. It exposes the setup model so a two-factor token component can reuse
 * it. The user singleton is retained in init and released in dispose after the bag is disposed.
 */
package com.cybozu.mobile.rw.fabric.di

import com.cybozu.mobile.rw.legacyShared.fabric.di.Component
import com.cybozu.mobile.rw.legacyShared.fabric.di.UserSingletonComponent
import com.cybozu.mobile.rw.view.setting.UsernamePasswordInputFragmentInput
import com.cybozu.mobile.slash.domain.model.login.ResetPasswordViewModel
import com.cybozu.mobile.slash.domain.model.login.SetupNewConnectionModel
import com.cybozu.mobile.slash.domain.model.login.UsernamePasswordInputViewModel

import io.reactivex.rxjava3.disposables.CompositeDisposable

internal class UsernamePasswordInputComponent(
    val userSingleton: UserSingletonComponent,
    val input: UsernamePasswordInputFragmentInput
) : Component {

    private val disposeBag = CompositeDisposable()

    /**
     * Public because TwoFactorTokenInputComponent passes it to its view model; disposing this
     * component disposes the model that the other component still holds.
     */
    val setupNewConnectionModel: SetupNewConnectionModel
    val usernamePasswordInputViewModel: UsernamePasswordInputViewModel

    init {
        userSingleton.retain()
        val singletonComponent = userSingleton.singletonComponent

        setupNewConnectionModel = SetupNewConnectionModel(
            singletonComponent.builder,
            userSingleton.loginModel,
            singletonComponent.settingRepository,
            singletonComponent.pingModel,
            userSessionModel = userSingleton.userSessionModel,
            userSingleton.cacheManager
        )

        // Created here rather than shared; it is handed to the input view model along with
        // resetPasswordModel and is disposed with the rest.
        val resetPasswordViewModel =
            ResetPasswordViewModel(userSingleton.resetPasswordModel)

        usernamePasswordInputViewModel = UsernamePasswordInputViewModel(
            input,
            setupNewConnectionModel,
            singletonComponent.device,
            singletonComponent.builder,
            resetPasswordViewModel,
            userSingleton.resetPasswordModel,
            userSingleton.twoFactorAuthModel
        )

        // Registers the three objects created in init, so one dispose call tears all of them down.
        disposeBag.addAll(
            setupNewConnectionModel,
            resetPasswordViewModel,
            usernamePasswordInputViewModel
        )
    }

    override fun dispose() {
        disposeBag.dispose()
        userSingleton.release()
    }
}
