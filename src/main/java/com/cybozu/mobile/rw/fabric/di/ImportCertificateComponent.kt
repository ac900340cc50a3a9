/*
 * Builds the certificate import screen's view model on top of an easy-setting model. That model is
 * created from the caller's input and app-wide singleton parts. No user singleton is involved, so
 * nothing is retained or released.
 */
package com.cybozu.mobile.rw.fabric.di

import com.cybozu.mobile.rw.legacyShared.fabric.di.Component
import com.cybozu.mobile.rw.legacyShared.fabric.di.SingletonComponent
import com.cybozu.mobile.slash.domain.model.login.EasySettingModel
import com.cybozu.mobile.slash.domain.model.login.EasySettingModelInput
import com.cybozu.mobile.slash.domain.model.login.ImportCertificateViewModel

import io.reactivex.rxjava3.disposables.CompositeDisposable

internal class ImportCertificateComponent(
    input: EasySettingModelInput,
    singleton: SingletonComponent
) : Component {

    private val disposeBag = CompositeDisposable()
    val importCertificateViewModel: ImportCertificateViewModel

    init {
        val easySettingModel =
            EasySettingModel(
                input = input,
                builder = singleton.builder,
                settingRepository = singleton.settingRepository,
                errorModel = singleton.errorModel
            )

        importCertificateViewModel =
            ImportCertificateViewModel(easySettingModel, singleton.device)

        // Both the underlying model and the view model go in the bag, so dispose tears down the
        // pair together.
        disposeBag.add(easySettingModel)
        disposeBag.add(importCertificateViewModel)
    }

    override fun dispose() {
        disposeBag.dispose()
    }
}
