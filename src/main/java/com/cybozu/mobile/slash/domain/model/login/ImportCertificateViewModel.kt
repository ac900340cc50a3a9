/*
 * Adapts EasySettingModel for the certificate-import screen. The password input and the next
 * trigger are the model's own subjects, so values pushed here drive its verification directly, and
 * success is read back from the model. The getters reread the model on every access, so they
 * reflect what its init loaded and the latest password.
 */
package com.cybozu.mobile.slash.domain.model.login

import com.cybozu.mobile.slash.domain.compatibility.NopDisposableModel
import com.cybozu.mobile.slash.domain.compatibility.None
import com.cybozu.mobile.slash.domain.compatibility.Optional
import com.cybozu.mobile.slash.domain.compatibility.value
import com.cybozu.mobile.slash.domain.platform.Device
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Observer
import kotlin.Unit

class ImportCertificateViewModel(
    private val easySettingModel: EasySettingModel,
    device: Device
): NopDisposableModel {
    val pfxPasswordInput: Observer<Optional<String>> = easySettingModel.pfxPassword
    val onNext: Observer<Unit> = easySettingModel.onVerifyCertificate

    val verifyCertificateSuccess: Observable<Unit> = easySettingModel.verifyCertificateSuccess
    /**
     * Read once at construction, unlike the getters below.
     */
    val regionCode: String = device.regionCode

    val urlString: String get() {
        return easySettingModel.urlString
    }

    val username: String? get() {
        return easySettingModel.username
    }

    val pfxBase64: String? get() {
        return easySettingModel.pfxBase64
    }

    val pfxPassword: String? get() {
        return easySettingModel.pfxPassword.value(None.of()).toNullable()
    }
}
