/*
 * Builds the cheat-config view model from the singleton's device, setting repository and push
 * notification model. It registers the model with this component's CompositeDisposable, so calling
 * dispose releases it.
 */
package com.cybozu.mobile.rw.fabric.di

import com.cybozu.mobile.rwdomain.model.general.CheatConfigViewModel

import io.reactivex.rxjava3.disposables.CompositeDisposable

class CheatConfigComponent(
        singletonComponent: SingletonComponent
) : Component {
    private val disposeBag = CompositeDisposable()

    val cheatConfigViewModel: CheatConfigViewModel = CheatConfigViewModel(
            singletonComponent.device,
            singletonComponent.settingRepository,
            singletonComponent.pushNotificationPlatformModel
    )

    init {
        disposeBag.add(cheatConfigViewModel)
    }

    override fun dispose() {
        disposeBag.dispose()
    }
}
