/*
 * Exposes the model's subjects to the view, split into Observer inputs (text, FQDN mode, next
 * taps) and Observable outputs (success, basic-auth host, text). nextEnabled combines the text
 * with the ping's loading state.
 */
package com.cybozu.mobile.rwdomain.model.login

import com.cybozu.mobile.rwdomain.compatibility.NopDisposableModel
import com.cybozu.mobile.rwdomain.compatibility.Optional
import com.cybozu.mobile.rwdomain.platform.Device
import com.cybozu.mobile.rwdomain.repository.PingRepository

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.rxkotlin.Observables

class SubdomainInputViewModel(
        private val subdomainInputModel: SubdomainInputModel,
        device: Device
) : NopDisposableModel {
    val inputSubdomain: Observer<String> = subdomainInputModel.subdomain
    val onNext: Observer<Optional<PingRepository.BasicAuth>> = subdomainInputModel.onSaveDomainWithPing
    val inputIsFQDN: Observer<Boolean> = subdomainInputModel.isFQDN
    val subdomain: Observable<String> = subdomainInputModel.subdomain
    val success: Observable<SubdomainInputModel.SaveDomainWithPingSuccessResult> = subdomainInputModel.saveDomainWithPingSuccess
    val basicAuthRequired: Observable<String> = subdomainInputModel.basicAuthRequired
    val nextEnabled: Observable<Boolean>
    /**
     * Has a leading dot so it can be shown after the input field, for example ".domain.example".
     */
    val domain: String = ".${subdomainInputModel.domain}"
    val regionCode: String = device.regionCode
    val isFQDN: Observable<Boolean> = subdomainInputModel.isFQDN
    init {
        // Tests the raw text, so a value made only of spaces counts as filled even though the
        // model trims it.
        val subdomainFilled = subdomainInputModel.subdomain.map { it.isNotEmpty() }
        val loading = subdomainInputModel.activityIndicator.loading
        // True only while text is present and no ping is running. For example, "abc" while loading
        // gives false.
        nextEnabled = Observables.combineLatest(subdomainFilled, loading)
                .map { (filled, isLoading) ->
                    filled && !isLoading
                }
    }
}
