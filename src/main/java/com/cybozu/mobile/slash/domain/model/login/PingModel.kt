/*
 * Checks a server URL through PingRepository and reports whether it uses SAML. Failures are
 * translated into domain errors by HTTP status. The result is delivered through an AsyncSubject,
 * so ping returns immediately and the value arrives when the repository answers.
 */
package com.cybozu.mobile.slash.domain.model.login

import com.cybozu.mobile.slash.domain.compatibility.discard
import com.cybozu.mobile.slash.domain.foundation.CBMError
import com.cybozu.mobile.slash.domain.foundation.CBMNetworkError
import com.cybozu.mobile.slash.domain.foundation.SlashDomainError
import com.cybozu.mobile.slash.domain.repository.PingRepository
import com.cybozu.mobile.slash.domain.repository.UseSaml
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.kotlin.subscribeBy
import io.reactivex.rxjava3.subjects.AsyncSubject

class PingModel(
    private val pingRepository: PingRepository
) {
    fun ping(url: String, basicAuth: PingRepository.BasicAuth?): Observable<UseSaml> {
        // AsyncSubject replays its final value and completion to subscribers that arrive after the
        // answer.
        val subject = AsyncSubject.create<UseSaml>()
        // Only the first status emitted is used, and it is followed by completion.
        pingRepository.status(url, basicAuth)
            .take(1)
            .subscribeBy(
                onError = { cause ->
                    subject.onError(convertToCBMDomainError(cause))
                },
                onNext = { samlStatus ->
                    subject.onNext(samlStatus)
                    subject.onComplete()
                }
            ).discard()
        return subject
    }

    /**
     * Only InvalidResponse and HTTP network errors get specific mappings; any other network error
     * or non-network throwable becomes PingUnknownError.
     */
    fun convertToCBMDomainError(error: Throwable): Throwable {
        if (error is CBMError.Network) {
            when (error.type) {
                is CBMNetworkError.InvalidResponse -> {
                    return CBMError.domain(SlashDomainError.PingNetworkError)
                }
                is CBMNetworkError.HTTP -> {
                    val errorType = getPingErrorType(error.type.code)
                    return CBMError.domain(errorType)
                }
                else -> {

                }
            }
        }
        return CBMError.domain(SlashDomainError.PingUnknownError)
    }

    /**
     * Example: a 401 maps to PingBasicAuthenticationRequired, while a 500 falls through to
     * PingUnknownError.
     */
    fun getPingErrorType(code: Int): SlashDomainError = when(code) {
        400 -> SlashDomainError.PingInvalidClientCertificate
        401 -> SlashDomainError.PingBasicAuthenticationRequired
        403 -> SlashDomainError.PingClientCertificateRequired
        404 -> SlashDomainError.PingSubdomainNotFound
        504 -> SlashDomainError.PingServiceUnavailable
        else -> SlashDomainError.PingUnknownError
    }
}
