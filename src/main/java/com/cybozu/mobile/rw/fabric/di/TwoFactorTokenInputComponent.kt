/*
 * Builds the two-factor token view model, reusing the connection-setup model of a
 * username/password component instead of making a new one. Only the view model goes in this bag.
 * The shared setup model stays owned by the other component and is disposed when that component
 * is.
 */
package com.cybozu.mobile.rw.fabric.di

import com.cybozu.mobile.rw.legacyShared.fabric.di.Component
import com.cybozu.mobile.rw.legacyShared.fabric.di.UserSingletonComponent
import com.cybozu.mobile.slash.domain.model.login.TwoFactorTokenInputViewModel

import io.reactivex.rxjava3.disposables.CompositeDisposable

internal class TwoFactorTokenInputComponent(
    private val userSingleton: UserSingletonComponent,
    usernamePasswordInputComponent: UsernamePasswordInputComponent
) : Component {

    private val disposeBag = CompositeDisposable()

    val twoFactorTokenInputViewModel: TwoFactorTokenInputViewModel

    init {
        // Paired with release in dispose, which runs after the bag is disposed.
        userSingleton.retain()
        val singletonComponent = userSingleton.singletonComponent

        this.twoFactorTokenInputViewModel = TwoFactorTokenInputViewModel(
            userSingleton.userSessionModel,
            userSingleton.twoFactorAuthModel,
            usernamePasswordInputComponent.setupNewConnectionModel,
            singletonComponent.device,
            singletonComponent.builder,
            userSingleton.loginModel
        )

        disposeBag.addAll(twoFactorTokenInputViewModel)
    }

    override fun dispose() {
        disposeBag.dispose()
        userSingleton.release()
    }
}
