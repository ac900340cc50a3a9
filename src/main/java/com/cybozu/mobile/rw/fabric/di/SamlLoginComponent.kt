/*
 * Builds the SAML login view model around a fresh connection-setup model made from app and user
 * singleton parts. The user singleton is retained in init and released in dispose after the bag is
 * disposed, so the models are torn down first.
 */
package com.cybozu.mobile.rw.fabric.di

import com.cybozu.mobile.rw.legacyShared.fabric.di.Component
import com.cybozu.mobile.rw.legacyShared.fabric.di.UserSingletonComponent
import com.cybozu.mobile.slash.domain.model.login.SamlLoginViewModel
import com.cybozu.mobile.slash.domain.model.login.SetupNewConnectionModel

import io.reactivex.rxjava3.disposables.CompositeDisposable

internal class SamlLoginComponent(private val userSingleton: UserSingletonComponent) : Component {
    private val disposeBag = CompositeDisposable()

    val samlLoginViewModel: SamlLoginViewModel

    init {
        userSingleton.retain()
        val singletonComponent = userSingleton.singletonComponent
        val setupNewConnectionModel = SetupNewConnectionModel(
            singletonComponent.builder,
            userSingleton.loginModel,
            singletonComponent.settingRepository,
            singletonComponent.pingModel,
            userSingleton.userSessionModel,
            userSingleton.cacheManager
        )
        samlLoginViewModel = SamlLoginViewModel(setupNewConnectionModel)
        // The setup model is owned here, not shared, and is disposed together with the view model.
        disposeBag.addAll(setupNewConnectionModel, samlLoginViewModel)
    }

    override fun dispose() {
        disposeBag.dispose()
        userSingleton.release()
    }
}
