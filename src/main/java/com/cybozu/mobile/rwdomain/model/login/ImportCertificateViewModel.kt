/*
 * Forwards a certificate-import screen's inputs and outputs to an EasySettingModel. Password
 * entries and next taps go straight into the model's observers, and verification success is read
 * from its observable. URL, username and PFX data are read live on each access, while the region
 * code is copied once from the Device.
 */
package com.cybozu.mobile.rwdomain.model.login

import com.cybozu.mobile.rwdomain.compatibility.None
import com.cybozu.mobile.rwdomain.compatibility.NopDisposableModel
import com.cybozu.mobile.rwdomain.compatibility.Optional
import com.cybozu.mobile.rwdomain.compatibility.value
import com.cybozu.mobile.rwdomain.platform.Device

import io.reactivex.Observable
import io.reactivex.Observer

class ImportCertificateViewModel(private val easySettingModel: EasySettingModel, device: Device): NopDisposableModel {
    val pfxPasswordInput: Observer<Optional<String>> = easySettingModel.pfxPassword
    val onNext: Observer<Unit> = easySettingModel.onVerifyCertificate
    val verifyCertificateSuccess: Observable<Unit> = easySettingModel.verifyCertificateSuccess
    val regionCode: String = device.regionCode
    val urlString: String get() = easySettingModel.urlString
    val username: String? get() = easySettingModel.username
    val pfxBase64: String? get() = easySettingModel.pfxBase64
    /**
     * Passes None.of() as the fallback to value, then converts the Optional to a nullable String.
     */
    val pfxPassword: String? get() = easySettingModel.pfxPassword.value(None.of()).toNullable()
}
