/*
 * Reads an easy-setting file, if the input gives one, into the URL, username and certificate
 * fields, then checks that certificate on request. Callers set pfxPassword and emit on
 * onVerifyCertificate. A passing check emits on verifyCertificateSuccess, and a failing one fires
 * InvalidCertificate on the shared ErrorModel.
 */
package com.cybozu.mobile.rwdomain.model.login

import com.cybozu.mobile.rwdomain.compatibility.Builder
import com.cybozu.mobile.rwdomain.compatibility.DisposableModel
import com.cybozu.mobile.rwdomain.compatibility.None
import com.cybozu.mobile.rwdomain.compatibility.Optional
import com.cybozu.mobile.rwdomain.compatibility.RWURL
import com.cybozu.mobile.rwdomain.compatibility.disposed
import com.cybozu.mobile.rwdomain.compatibility.value
import com.cybozu.mobile.rwdomain.foundation.RWDomainError
import com.cybozu.mobile.rwdomain.foundation.RWError
import com.cybozu.mobile.rwdomain.model.general.ErrorModel
import com.cybozu.mobile.rwdomain.repository.SettingRepository

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject

class EasySettingModel(
    input: EasySettingModelInput,
    private val builder: Builder,
    private val settingRepository: SettingRepository,
    private val errorModel: ErrorModel
) : DisposableModel {

    override val disposeBag = CompositeDisposable()
    var urlString: String = ""
    var username: String? = null
    var pfxBase64: String? = null
    val pfxPassword = BehaviorSubject.createDefault<Optional<String>>(None.of())
    val onVerifyCertificate = PublishSubject.create<Unit>()
    val verifyCertificateSuccess = PublishSubject.create<Unit>()

    init {
        onVerifyCertificate.subscribe { verifyCertificate() }
            .disposed(by = disposeBag)

        // Loads only when a file path is given, otherwise urlString stays empty and username and
        // pfxBase64 stay null.
        input.filePath?.let { load(it) }
    }

    private fun load(filePath: RWURL) {
        val easySetting = settingRepository.loadEasySetting(filePath)

        val url = builder.rwURL(easySetting.url)
        // Only the URL's origin is kept, and urlString becomes an empty string when builder.rwURL
        // returns null.
        urlString = url?.origin?: ""
        username = easySetting.username
        pfxBase64 = easySetting.pfxBase64
    }

    private fun verifyCertificate() {
        // If either the certificate or the password is missing, nothing happens, so neither
        // success nor an error is emitted.
        if (pfxBase64 != null && pfxPassword.value(None.of()).toNullable() != null)  {
            if (settingRepository.verifyCertificate(pfxBase64!!, pfxPassword.value(None.of()).toNullable()!!)) {
                verifyCertificateSuccess.onNext(Unit)
            } else {
                errorModel.fire(RWError.domain(RWDomainError.InvalidCertificate))
            }
        }
    }


}
