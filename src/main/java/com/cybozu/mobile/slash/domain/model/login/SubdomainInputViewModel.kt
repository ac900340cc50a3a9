/*
 * Adapts SubdomainInputModel for a subdomain entry screen. Inputs pass straight into the model's
 * subjects, and most outputs re-expose the model's streams unchanged. Basic-auth prompts from the
 * model are relayed through a queue owned here, and nextEnabled is derived from the typed
 * subdomain and the loading flag. Subscriptions made in init are held in disposeBag.
 */
package com.cybozu.mobile.slash.domain.model.login

import com.cybozu.mobile.slash.domain.compatibility.CBMQueue
import com.cybozu.mobile.slash.domain.compatibility.DisposableModel
import com.cybozu.mobile.slash.domain.compatibility.Optional
import com.cybozu.mobile.slash.domain.compatibility.disposed
import com.cybozu.mobile.slash.domain.platform.Device
import com.cybozu.mobile.slash.domain.repository.PingRepository
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.kotlin.Observables
import io.reactivex.rxjava3.kotlin.subscribeBy

class SubdomainInputViewModel(
    private val subdomainInputModel: SubdomainInputModel,
    device: Device
) : DisposableModel {

    override val disposeBag = CompositeDisposable()
    /**
     * Filled in init from the model's basicAuthRequired stream, so the view reads prompts from
     * this queue rather than from the model.
     */
    private val basicAuthRequiredQueue: CBMQueue<String> = CBMQueue()
    // Views
    val basicAuthRequired: Observable<String> = basicAuthRequiredQueue.asObservable()

    // Inputs
    val inputSubdomain: Observer<String> = subdomainInputModel.subdomain
    val onNext: Observer<Optional<PingRepository.BasicAuth>> =
        subdomainInputModel.onSaveDomainWithPing
    val inputIsFQDN: Observer<Boolean> = subdomainInputModel.isFQDN

    // Outputs
    val subdomain: Observable<String> = subdomainInputModel.subdomain
    val success: Observable<SubdomainInputModel.SaveDomainWithPingSuccessResult> =
        subdomainInputModel.saveDomainWithPingSuccess
    /**
     * Prefixed with a dot, so a defaultDomain of "example.com" yields ".example.com".
     */
    val domain: String = ".${subdomainInputModel.defaultDomain}"
    val regionCode: String = device.regionCode
    val isFQDN: Observable<Boolean> = subdomainInputModel.isFQDN
    val nextEnabled: Observable<Boolean>

    init {
        // View の流れ
        subdomainInputModel.basicAuthRequired.subscribeBy(
            onNext = { basicAuthRequiredQueue.push(it) }
        ).disposed(disposeBag)
        val subdomainFilled = subdomainInputModel.subdomain.map { it.isNotEmpty() }
        val loading = subdomainInputModel.activityIndicator.loading
        // combineLatest emits only after both sources have emitted once. For example, "abc" while
        // loading gives false, "abc" after loading ends gives true, and an empty subdomain always
        // gives false.
        nextEnabled = Observables.combineLatest(subdomainFilled, loading).map { (subdomain, loading) ->
            subdomain && !loading
        }

    }
}
