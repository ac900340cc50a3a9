/*
 * Turns any Throwable into user-facing text and into a Throwable for Firebase reporting.
 * generateShowMessage dispatches on the CBMError subtype to three private lookup helpers that read
 * localized strings from the application instance. generateMaskedShowMessage and
 * generateFirebaseMessage replace LoginUnknownError's message with a stack-frame location.
 * firebaseThrowable uses generateFirebaseErrorDomain only to decide whether anything is reported
 * at all.
 */
package com.cybozu.mobile.rw.extension

import androidx.annotation.StringRes
import com.cybozu.mobile.rw.R
import com.cybozu.mobile.rw.fabric.RWApplication
import com.cybozu.mobile.rw.view.foundation.RWViewError
import com.cybozu.mobile.slash.android.view.foundation.SlashViewError
import com.cybozu.mobile.slash.domain.foundation.CBMDomainError
import com.cybozu.mobile.slash.domain.foundation.CBMError
import com.cybozu.mobile.slash.domain.foundation.CBMNetworkError
import com.cybozu.mobile.slash.domain.foundation.CBMViewError
import com.cybozu.mobile.slash.domain.foundation.SlashDomainError

/**
 * Maps each listed domain error to its localized string, and returns null for any other domain
 * type so that no message is shown. For LoginUnknownError the text comes from the wrapped
 * throwable instead of a fixed resource.
 */
private fun getDomainErrorMessage(type: CBMDomainError): String? {

    return when (type) {

        is SlashDomainError.InvalidSubDomainName ->
            getString(R.string.RWErrorMessage_InvalidSubdomainName)

        is SlashDomainError.PingBasicAuthenticationRequired ->
            getString(R.string.RWErrorMessage_PingBasicAuthenticationRequired)

        is SlashDomainError.PingClientCertificateRequired ->
            getString(R.string.RWErrorMessage_PingClientCertificateRequired)

        is SlashDomainError.PingInvalidClientCertificate ->
            getString(R.string.RWErrorMessage_PingInvalidClientCertificate)

        is SlashDomainError.PingSubdomainNotFound ->
            getString(R.string.RWErrorMessage_PingSubdomainNotFound)

        is SlashDomainError.PingServiceUnavailable ->
            getString(R.string.RWErrorMessage_PingServiceUnavailable)

        is SlashDomainError.PingNetworkError ->
            getString(R.string.RWErrorMessage_PingNetworkError)

        is SlashDomainError.PingUnknownError ->
            getString(R.string.RWErrorMessage_PingUnknownError)

        is SlashDomainError.LoginInvalidUsernamePassword -> {
            getString(R.string.RWErrorMessage_LoginInvalidUsernamePassword)
        }

        is SlashDomainError.LoginInvalidTwoFactorAuth -> {
            getString(R.string.RWErrorMessage_LoginInvalidTwoFactorAuth)
        }

        is SlashDomainError.LoginUserNotFound -> {
            getString(R.string.RWErrorMessage_LoginUserNotFound)
        }

        is SlashDomainError.LoginUnknownError -> {
            // Recurses into generateShowMessage on the wrapped throwable, so the result depends on
            // that throwable's own type; a plain exception yields its localizedMessage.
            type.throwable.generateShowMessage()
        }

        is SlashDomainError.InvalidCertificate -> {
            getString(R.string.RWErrorMessage_InvalidCertificate)
        }

        is SlashDomainError.FailedToOpenCybozuSettingFile -> {
            getString(R.string.RWErrorMessage_FailedToOpenCybozuSettingFile)
        }

        is SlashDomainError.FailedToOpenScheme -> {
            getString(R.string.RWErrorMessage_FailedToOpenScheme)
    }

        is SlashDomainError.SamlOnetimeTokenExpired -> {
            getString(R.string.RWErrorMessage_SamlOnetimeTokenExpired)
        }

        is SlashDomainError.SamlInvalidError -> {
            getString(R.string.RWErrorMessage_SamlInvalidError)
        }

        is SlashDomainError.SamlUnknownError -> {
            getString(R.string.RWErrorMessage_SamlUnknownError)
        }

        else ->
            null
    }
}

/**
 * The branches compare by equality with single values rather than with is checks, so only those
 * exact instances match; anything else gives null.
 */
private fun getViewErrorMessage(type: CBMViewError): String? {

    return when (type) {

        SlashViewError.SamlAuthenticationCancel ->
            getString(R.string.RWErrorMessage_SamlAuthenticationCancel)

        SlashViewError.ChromeNotFound ->
            getString(R.string.RWErrorMessage_ChromeNotFound)

        RWViewError.BrowserNotFound ->
            getString(R.string.RWErrorMessage_BrowserNotFound)

        else ->
            null
    }
}

/**
 * Because this when is used as an expression and has no else, it must cover every CBMNetworkError
 * subtype, so the result is never null. Adding a subtype requires adding a branch here.
 */
private fun getNetworkErrorMessage(type: CBMNetworkError): String {

    return when (type) {

        is CBMNetworkError.HTTP ->
            String.format(getString(R.string.RWErrorMessage_Network_HTTP), type.code.toString())

        is CBMNetworkError.API ->
            String.format(
                getString(R.string.RWErrorMessage_Network_API),
                type.code,
                type.message
            )

        is CBMNetworkError.SessionExpired ->
            getString(R.string.RWErrorMessage_Network_SessionExpired)

        is CBMNetworkError.InvalidResponse ->
            getString(R.string.RWErrorMessage_Network_InvalidResponse)
    }
}

/**
 * Resolves the string through the application singleton, so every helper above depends on that
 * instance being available when it is called.
 */
private fun getString(@StringRes resId: Int) =
    RWApplication.getInstance().getString(
        resId
    )

/**
 * エラーのメッセージを出力します。
 *
 * CBMError.Failure系とCBMError.Log系はnullを返してメッセージを抑制します。
 */
fun Throwable.generateShowMessage(): String? {

    // Failure and Log return null so that callers show nothing. Unrecognized throwables fall back
    // to localizedMessage, which can itself be null.
    return when (this) {
        is CBMError.Failure -> null
        is CBMError.Log -> null
        is CBMError.Network -> getNetworkErrorMessage(this.type)
        is CBMError.Domain -> getDomainErrorMessage(this.type)
        is CBMError.View -> getViewErrorMessage(this.type)
        else -> this.localizedMessage
    }
}

/**
 * エラーのメッセージを出力します。
 *
 * LoginUnknownErrorの場合は元のメッセージの代わりにエラーの発生箇所を出力し、それ以外はgenerateShowMessageの結果を返します。
 */
fun Throwable.generateMaskedShowMessage(): String? {

    // Only a Domain error wrapping LoginUnknownError is masked. The inner when has no else, so
    // every other type falls through to generateShowMessage.
    if (this is CBMError.Domain) {
        when (val type = this.type) {
            is SlashDomainError.LoginUnknownError -> {
                // Index 1 is the frame just below the top of the wrapped throwable's stack trace.
                // Its method, class and line replace the original message text.
                val stackTraceElement = type.throwable.stackTrace[1]
                return "LoginUnknownError occurred by ${stackTraceElement.methodName} in ${stackTraceElement.className} at line ${stackTraceElement.lineNumber}"
            }
        }
    }
    return this.generateShowMessage()
}

/**
 * Firebaseのエラーのメッセージを出力します。
 *
 * CBMError.Log系もメッセージを出力し、Firebase上でもメッセージを確認できるようにします。
 */
private fun Throwable.generateFirebaseMessage(): String {

    // Log errors are reported with their own message plus their location. A null message becomes
    // empty and missing fields get placeholders. For example, with everything null the result is a
    // newline followed by "occurred by Unknown Method in Unknown Class at line Unknown Line".
    return if (this is CBMError.Log) {
        val className = this.className ?: "Unknown Class"
        val methodName = this.methodName ?: "Unknown Method"
        val line = this.line ?: "Unknown Line"
        this.message.orEmpty() + "\noccurred by $methodName in $className at line $line"
    } else if (this is CBMError.Domain) {
        when (val type = this.type) {
            is SlashDomainError.LoginUnknownError -> {
                val stackTraceElement = type.throwable.stackTrace[1]
                "LoginUnknownError occurred by ${stackTraceElement.methodName} in ${stackTraceElement.className} at line ${stackTraceElement.lineNumber}"
            }
            else -> {
                this.generateShowMessage().orEmpty()
            }
        }
    } else {
        this.generateShowMessage().orEmpty()
    }
}

/**
 * Returns a label only for Log errors and for the listed domain types. Every other throwable,
 * including Network and View errors, gets null.
 */
private fun Throwable.generateFirebaseErrorDomain(): String? {

    return if (this is CBMError.Log) {
        "CBMError.LogMessage"
    } else if (this is CBMError.Domain) {
        val type = this.type
        val errorDomainType =
            when (type) {

                is SlashDomainError.InvalidSubDomainName ->
                    "invalidSubDomainName"

                is SlashDomainError.PingBasicAuthenticationRequired ->
                    "PingBasicAuthenticationRequired"

                is SlashDomainError.PingClientCertificateRequired ->
                    "PingClientCertificateRequired"

                is SlashDomainError.PingSubdomainNotFound ->
                    "PingSubdomainNotFound"

                is SlashDomainError.PingServiceUnavailable ->
                    "PingServiceUnavailable"

                is SlashDomainError.LoginInvalidTwoFactorAuth -> {
                    "LoginInvalidTwoFactorAuth"
                }

                is SlashDomainError.PingUnknownError ->
                    "PingUnknownError"

                is SlashDomainError.LoginInvalidUsernamePassword -> {
                    "loginInvalidUsernamePassword"
                }

                is SlashDomainError.LoginUnknownError -> {
                    "loginUnknownError"
                }

                else ->
                    null
            }

        // Prefixes the label; for example, PingUnknownError becomes
        // "CBMwError.Domain.PingUnknownError". An unlisted domain type stays null.
        errorDomainType?.let { "CBMwError.Domain.$it" }
    } else {
        null
    }
}

/**
 * The domain label acts only as a gate: a non-null label means a Throwable is built, and null
 * means nothing is reported. The label itself is not carried into the result.
 */
fun Throwable.firebaseThrowable(): Throwable? {

    return generateFirebaseErrorDomain()?.let {
        // The new Throwable carries only the generated message. Its stack trace is captured here,
        // not taken from the original error.
        Throwable(generateFirebaseMessage())
    }
}
