/*
 * Loads an easy-setting file named by the input and exposes its server origin, base64 PFX
 * certificate and username. It then checks that certificate against the latest pfxPassword each
 * time onVerifyCertificate fires. A file that fails to load is reported to errorModel and leaves
 * the fields at their defaults. A passing check emits on verifyCertificateSuccess, while a failing
 * one fires InvalidCertificate to errorModel.
 */
package com.cybozu.mobile.slash.domain.model.login

import com.cybozu.mobile.slash.domain.compatibility.Builder
import com.cybozu.mobile.slash.domain.compatibility.CBMURL
import com.cybozu.mobile.slash.domain.compatibility.DisposableModel
import com.cybozu.mobile.slash.domain.compatibility.None
import com.cybozu.mobile.slash.domain.compatibility.Optional
import com.cybozu.mobile.slash.domain.compatibility.disposed
import com.cybozu.mobile.slash.domain.compatibility.value
import com.cybozu.mobile.slash.domain.foundation.CBMError
import com.cybozu.mobile.slash.domain.foundation.SlashDomainError
import com.cybozu.mobile.slash.domain.model.general.ErrorModel
import com.cybozu.mobile.slash.domain.repository.SettingRepository
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.subjects.BehaviorSubject
import io.reactivex.rxjava3.subjects.PublishSubject
import kotlin.Unit

class EasySettingModel(input: EasySettingModelInput,
                       private val builder: Builder,
                       private val settingRepository: SettingRepository,
                       private val errorModel: ErrorModel) : DisposableModel {
    override val disposeBag: CompositeDisposable = CompositeDisposable()

    var urlString: String = ""

    /**
     * Stays None until the user supplies a password, and verifyCertificate does nothing while it
     * is None.
     */
    val pfxPassword: BehaviorSubject<Optional<String>> = BehaviorSubject.createDefault(None.of())

    val onVerifyCertificate: PublishSubject<Unit> = PublishSubject.create<Unit>()

    val verifyCertificateSuccess: PublishSubject<Unit> = PublishSubject.create<Unit>()

    var pfxBase64: String? = null
    var username: String? = null

    init {
        // PublishSubject delivers synchronously, so each onNext on onVerifyCertificate runs
        // verifyCertificate on the caller's thread.
        onVerifyCertificate.subscribe{ verifyCertificate() }.disposed(disposeBag)

        // With no file path nothing is loaded: urlString stays "" and pfxBase64 stays null, so
        // verification becomes a no-op.
        input.filePath?.let { load(filePath = it) }
    }

    private fun load(filePath: CBMURL) {
        // load easysetting info
        val easySettingInfo = settingRepository.loadEasySetting(filePath)

        // check success or failure
        easySettingInfo?.let {
            // Only the origin of the parsed URL is kept. If builder cannot parse it, urlString
            // becomes "" while the certificate and username are still taken.
            urlString = builder.cbmUrl(it.url)?.origin ?: ""
            pfxBase64 = it.pfxBase64
            username = it.username
        } ?: run {
            errorModel.fire(CBMError.domain(SlashDomainError.FailedToOpenCybozuSettingFile))
        }
    }

    private fun verifyCertificate() {
        // Returns silently when no certificate was loaded or no password was given; only a check
        // that runs and fails reports an error.
        pfxBase64?.let { pfx ->
            pfxPassword.value(None.of()).toNullable()?.let { password ->
                if(settingRepository.verifyCertificate(pfx, password)) {
                    verifyCertificateSuccess.onNext(Unit)
                } else {
                    errorModel.fire(CBMError.domain(SlashDomainError.InvalidCertificate))
                }
            }
        }
    }
}
