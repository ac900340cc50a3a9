/*
 * Checks a typed subdomain or full host name, turns it into an https URL, pings that URL and
 * reports the outcome. The view writes the text into subdomain, the mode into isFQDN and the tap
 * into onSaveDomainWithPing. The init pipeline validates the current text, runs the ping under
 * activityIndicator, and emits on saveDomainWithPingSuccess or basicAuthRequired. Errors go to
 * errorModel, and retry() keeps the trigger working afterwards.
 */
package com.cybozu.mobile.rwdomain.model.login

import com.cybozu.mobile.rwdomain.compatibility.Builder
import com.cybozu.mobile.rwdomain.compatibility.DisposableModel
import com.cybozu.mobile.rwdomain.compatibility.Optional
import com.cybozu.mobile.rwdomain.compatibility.disposed
import com.cybozu.mobile.rwdomain.compatibility.flatMap
import com.cybozu.mobile.rwdomain.compatibility.value
import com.cybozu.mobile.rwdomain.foundation.RWDomainError
import com.cybozu.mobile.rwdomain.foundation.RWError
import com.cybozu.mobile.rwdomain.model.general.ErrorModel
import com.cybozu.mobile.rwdomain.platform.ApplicationModel
import com.cybozu.mobile.rwdomain.platform.BuildType
import com.cybozu.mobile.rwdomain.platform.Device
import com.cybozu.mobile.rwdomain.repository.PingRepository

import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject

class SubdomainInputModel(
        private val pingRepository: PingRepository,
        private val applicationModel: ApplicationModel,
        private val errorModel: ErrorModel,
        private val builder: Builder,
        private val device: Device
) : DisposableModel {
    override val disposeBag = CompositeDisposable()

    private val isValid = PublishSubject.create<Boolean>()
    /**
     * Starts false, so input is treated as a plain subdomain until the view says otherwise.
     */
    internal val isFQDN = BehaviorSubject.createDefault(false)
    internal val subdomain = BehaviorSubject.createDefault("")
    /**
     * Each emission starts one validation and ping. It carries credentials when the caller is
     * retrying after a basic-auth challenge.
     */
    internal val onSaveDomainWithPing = PublishSubject.create<Optional<PingRepository.BasicAuth>>()
    internal val saveDomainWithPingSuccess = PublishSubject.create<SaveDomainWithPingSuccessResult>()
    internal val basicAuthRequired = PublishSubject.create<String>()
    internal val activityIndicator = builder.rxActivityIndicator()

    data class SaveDomainWithPingSuccessResult(
            val urlString: String, val basicAuth: PingRepository.BasicAuth?)

    /**
     * Reads subdomain again when called rather than taking the text as a parameter. onErrorReturn
     * turns ping failures into a normal Unit, so they never reach the outer stream.
     */
    private fun saveDomainWithPing(basicAuth: PingRepository.BasicAuth?): Observable<Unit> {
        val enteredSubdomain = subdomain.value("").trim().toLowerCase()
        val url = normalize(enteredSubdomain)
        return pingRepository.ping(url, basicAuth ).flatMap {
            saveDomainWithPingSuccess.onNext(SaveDomainWithPingSuccessResult(url, basicAuth))
            Observable.just(Unit)
        }.onErrorReturn {
            when(it) {
                is RWError.Domain -> {
                    when(it.type) {
                        is RWDomainError.PingBasicAuthenticationRequired -> {
                            basicAuthRequired.onNext(builder.rwURL(url)?.host ?: "")
                        }
                        else -> errorModel.fire(it)
                    }
                }
                else -> {
                    errorModel.fire(it)
                }
            }
        }
    }

    init {
        // Only input that passes isValidSubdomain reaches the ping. Other input becomes an
        // InvalidSubDomainName error.
        onSaveDomainWithPing.flatMap {
            val enteredSubdomain = subdomain.value("").trim().toLowerCase()
            if (isValidSubdomain(enteredSubdomain)) {
                Observable.just(it)
            } else {
                Observable.error(RWError.domain(RWDomainError.InvalidSubDomainName))
            }
        }.flatMap(activityIndicator) {
            saveDomainWithPing(it.toNullable())
        }.doOnError {
            errorModel.fire(it)
        }.retry().subscribe().disposed(disposeBag)
    }

    // A full host name must form a valid URL; a plain subdomain may only hold letters, digits and hyphens.
    private fun isValidSubdomain(subdomain: String): Boolean {
        return if (isFQDN.value(false)) {
            builder.rwURL("https://$subdomain") != null
        } else {
            // For example, "my-team" matches, while "my.team" and an empty string do not.
            Regex("^[-0-9A-Za-z]+$").matches(subdomain)
        }
    }
    internal val domain: String
        get() = when {
            // Debug builds ignore the device region.
            applicationModel.buildType == BuildType.DEBUG -> "dev-domain.example"
            else -> {
                when(device.regionCode) {
                    "US" -> "us-domain.example"
                    "CN" -> "cn-domain.example"
                    else -> "domain.example"
                }
            }
        }
    // Turns the input into an https origin, appending the region's domain unless a full host name was given.
    private fun normalize(value: String): String {
        val entered = value.trim().toLowerCase()
        if (isFQDN.value(false)) {
            // Keeps only the origin of the parsed URL, so any path is dropped. If parsing fails,
            // it falls back to the bare input with no scheme.
            return builder.rwURL("https://$entered")?.run { origin } ?: entered
        }
        return "https://$entered.$domain"
    }
}
