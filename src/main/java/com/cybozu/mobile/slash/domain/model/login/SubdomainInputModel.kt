/*
 * Checks a typed subdomain or full domain, turns it into an https URL and pings it to learn
 * whether SAML is used, reporting results through Rx subjects. A save request arrives on
 * onSaveDomainWithPing with optional basic auth. The init pipeline then reads the current
 * subdomain and isFQDN values, rejects invalid names and runs saveDomainWithPing under the
 * activity indicator. Success is emitted on saveDomainWithPingSuccess, a basic-auth challenge
 * emits the host on basicAuthRequired, and other errors go to errorModel.
 */
package com.cybozu.mobile.slash.domain.model.login

import com.cybozu.mobile.slash.domain.compatibility.Builder
import com.cybozu.mobile.slash.domain.compatibility.DisposableModel
import com.cybozu.mobile.slash.domain.compatibility.Optional
import com.cybozu.mobile.slash.domain.compatibility.disposed
import com.cybozu.mobile.slash.domain.compatibility.flatMap
import com.cybozu.mobile.slash.domain.compatibility.value
import com.cybozu.mobile.slash.domain.foundation.CBMError
import com.cybozu.mobile.slash.domain.foundation.SlashDomainError
import com.cybozu.mobile.slash.domain.model.general.ErrorModel
import com.cybozu.mobile.slash.domain.platform.AppState
import com.cybozu.mobile.slash.domain.platform.BuildType
import com.cybozu.mobile.slash.domain.platform.Device
import com.cybozu.mobile.slash.domain.repository.PingRepository
import com.cybozu.mobile.slash.domain.repository.UseSaml
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.subjects.BehaviorSubject
import io.reactivex.rxjava3.subjects.PublishSubject

class SubdomainInputModel(
    private val pingModel: PingModel,
    private val appState: AppState,
    private val errorModel: ErrorModel,
    private val builder: Builder,
    private val device: Device,
    private val providedRegion: List<ProvidedRegion> = ProvidedRegion.values().asList(),
) : DisposableModel {
    override val disposeBag = CompositeDisposable()

    data class SaveDomainWithPingSuccessResult(val useSaml: UseSaml, val urlString: String, val basicAuth: PingRepository.BasicAuth?)

    private val isValid = PublishSubject.create<Boolean>()
    /**
     * Chooses between bare-label mode and full-domain mode; validation and normalization both read
     * it when a save is handled, not when the text is typed.
     */
    internal val isFQDN = BehaviorSubject.createDefault(false)
    internal val subdomain = BehaviorSubject.createDefault("")
    internal val onSaveDomainWithPing = PublishSubject.create<Optional<PingRepository.BasicAuth>>()
    internal val saveDomainWithPingSuccess = PublishSubject.create<SaveDomainWithPingSuccessResult>()
    internal val basicAuthRequired = PublishSubject.create<String>()
    internal val activityIndicator = builder.rxActivityIndicator()

    init {
        onSaveDomainWithPing
            .flatMap { basicAuth ->
                val domain = subdomain.value("").trim().lowercase()
                if (!isValidSubdomain(domain)) {
                    // Ping failures are absorbed inside saveDomainWithPing, so this validation
                    // error is what the outer doOnError and retry handle.
                    return@flatMap Observable.error<Optional<PingRepository.BasicAuth>>(CBMError.domain(SlashDomainError.InvalidSubDomainName))
                }
                Observable.just(basicAuth)
            }
            .flatMap(activityIndicator) { basicAuth ->
                saveDomainWithPing(basicAuth.toNullable())
            }
            .doOnError {
                errorModel.fire(it)
            }
            // resubscribe so later save requests are still handled after an error
            .retry()
            .subscribe()
            .disposed(disposeBag)
    }

    private fun saveDomainWithPing(basicAuth: PingRepository.BasicAuth?): Observable<Unit> {
        val domain = subdomain.value("").trim().lowercase()
        val url = normalize(domain)
        return pingModel.ping(url, basicAuth)
            .flatMap { useSaml ->
                val data = SaveDomainWithPingSuccessResult(useSaml, url, basicAuth)
                saveDomainWithPingSuccess.onNext(data)
                Observable.just(Unit)
            }
            .onErrorResumeNext { err ->
                if (err is CBMError.Domain && err.type is SlashDomainError.PingBasicAuthenticationRequired) {
                    val cbmUrl = builder.cbmUrl(url)
                    val host = cbmUrl?.host ?: ""
                    basicAuthRequired.onNext(host)
                } else {
                    errorModel.fire(err)
                }

                // Every ping failure ends as a single Unit, so the outer pipeline keeps running
                // without needing retry.
                Observable.just(Unit)
            }
    }

    private fun isValidSubdomain(subdomain: String): Boolean {
        if (isFQDN.value(false)) {
            return builder.cbmUrl("https://$subdomain") != null
        }
        // For example, "my-team01" matches, while "my.team" and "" do not, because dots are
        // excluded and + needs at least one character.
        return Regex(pattern = """^[-0-9A-Za-z]+$""").matches(subdomain)
    }

    private fun normalize(value: String): String {
        val domain = value.trim().lowercase()
        if (isFQDN.value(false)) {
            return builder.cbmUrl("https://$domain")?.origin ?: domain
        }
        val host = "$domain.${defaultDomain}"
        return "https://$host"
    }

    /**
     * Debug builds use the dev domain whatever the region. The US and CN domains apply only when
     * the region code matches and providedRegion lists that region; by default it lists every
     * ProvidedRegion value.
     */
    val defaultDomain: String
        get() = if (appState.buildType == BuildType.DEBUG) {
            "cybozu-dev.com"
        } else if (device.regionCode == "US" && providedRegion.contains(ProvidedRegion.US)) {
            "kintone.com"
        } else if (device.regionCode == "CN" && providedRegion.contains(ProvidedRegion.CN)) {
            "cybozu.cn"
        } else {
            "cybozu.com"
        }
}
