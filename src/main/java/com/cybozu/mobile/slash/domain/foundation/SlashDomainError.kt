/*
 * A sealed set of domain error kinds for server pings, login, certificates, opening setting files
 * or schemes, and SAML. It can be used wherever a CBMDomainError is expected, such as in
 * CBMError.domain. Every case is a singleton except LoginUnknownError, and because the class is
 * sealed, a when over these cases can be exhaustive.
 */
package com.cybozu.mobile.slash.domain.foundation

sealed class SlashDomainError: CBMDomainError {

    object InvalidSubDomainName: SlashDomainError()

    object PingBasicAuthenticationRequired: SlashDomainError()

    object PingClientCertificateRequired: SlashDomainError()

    object PingInvalidClientCertificate: SlashDomainError()

    object PingSubdomainNotFound: SlashDomainError()

    object PingServiceUnavailable: SlashDomainError()

    object PingNetworkError: SlashDomainError()

    object PingUnknownError: SlashDomainError()

    object LoginInvalidUsernamePassword: SlashDomainError()

    object LoginInvalidTwoFactorAuth: SlashDomainError()

    object LoginUserNotFound: SlashDomainError()

    /**
     * Because Throwable keeps identity equality, two LoginUnknownError values are equal only when
     * they wrap the same Throwable instance.
     */
    data class LoginUnknownError(val throwable: Throwable): SlashDomainError()

    object InvalidCertificate: SlashDomainError()

    object FailedToOpenCybozuSettingFile: SlashDomainError()

    object FailedToOpenScheme: SlashDomainError()

    object SamlOnetimeTokenExpired: SlashDomainError()

    object SamlInvalidError: SlashDomainError()

    object SamlUnknownError: SlashDomainError()
}
