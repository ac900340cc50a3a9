/*
 * Closed set of ping, login and other failures; only LoginUnknownError carries data, a wrapped
 * Throwable.
 */
package com.cybozu.mobile.rwdomain.foundation

/**
 * Being sealed, this type lets a when expression cover every case without an else branch.
 */
sealed class RWDomainError {
    // - Ping
    object InvalidSubDomainName: RWDomainError()
    object PingBasicAuthenticationRequired: RWDomainError()
    object PingClientCertificateRequired: RWDomainError()
    object PingClientCertificateExpired: RWDomainError()
    object PingSubdomainNotFound: RWDomainError()
    object PingServiceUnavailable: RWDomainError()
    object PingUnknownError: RWDomainError()


    // - Login
    object LoginInvalidUsernamePassword: RWDomainError()
    object LoginInvalidTwoFactorAuth: RWDomainError()
    /**
     * As a data class, two instances are equal when their Throwables are equal.
     */
    data class LoginUnknownError(val throwable: Throwable): RWDomainError()

    // - Other
    object InvalidCertificate: RWDomainError()
    object FailedToOpenScheme: RWDomainError()
}
