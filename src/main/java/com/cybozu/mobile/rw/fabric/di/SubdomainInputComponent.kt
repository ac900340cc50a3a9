/*
 * Builds the subdomain input view model on a model assembled from the ping, app state, error,
 * builder and device parts of the app singleton. Only app-wide parts are used, so there is no
 * retain or release.
 */
package com.cybozu.mobile.rw.fabric.di

import com.cybozu.mobile.rw.legacyShared.fabric.di.Component
import com.cybozu.mobile.rw.legacyShared.fabric.di.SingletonComponent
import com.cybozu.mobile.slash.domain.model.login.SubdomainInputModel
import com.cybozu.mobile.slash.domain.model.login.SubdomainInputViewModel

import io.reactivex.rxjava3.disposables.CompositeDisposable

internal class SubdomainInputComponent(singletonComponent: SingletonComponent) : Component {

    private val disposeBag = CompositeDisposable()
    val subdomainInputViewModel: SubdomainInputViewModel

    init {
        val subdomainInputModel = SubdomainInputModel(
            singletonComponent.pingModel,
            singletonComponent.appState,
            singletonComponent.errorModel,
            singletonComponent.builder,
            singletonComponent.device
        )

        subdomainInputViewModel =
            SubdomainInputViewModel(subdomainInputModel, singletonComponent.device)

        // The model and view model are both registered, so one dispose call clears them.
        disposeBag.add(subdomainInputModel)
        disposeBag.add(subdomainInputViewModel)
    }

    override fun dispose() {
        disposeBag.dispose()
    }
}
