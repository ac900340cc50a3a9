/*
 * Lists the provided services and maps each one to fixed names and SAML values through when
 * expressions. Only Kintone and Office have SAML values, and asking any other service for them
 * throws.
 */
package com.cybozu.mobile.slash.domain.entity

/**
 * Represents all Slash provided services.
 */
enum class SlashProvidedService
{
    Kintone,
    Garoon,
    Office,
    Mailwize;

    // This when lists every constant with no else, so a new constant won't compile until it is
    // added here and in serviceName. Garoon maps to "kunai".
    val appName: String
        get()
    {
        return when (this)
        {
            Kintone -> "kintone_mobile"
            Garoon -> "kunai"
            Office -> "office_mobile"
            Mailwize -> "mailwise_mobile"
        }
    }

    val serviceName: String
        get()
    {
        return when (this)
        {
            Kintone -> "kintone"
            Garoon -> "garoon"
            Office -> "office"
            Mailwize -> "mailwise"
        }
    }

    // Unlike the names above, this when falls through to else, so a new constant still compiles
    // but throws IllegalStateException here.
    val samlCommonSecret: String
        get()
        {
            return when (this)
            {
                Kintone -> "<KINTONE_SAML_COMMON_SECRET>"
                Office -> "<OFFICE_SAML_COMMON_SECRET>"
                else -> throw IllegalStateException("Not supported")
            }
        }

    val samlCallbackIdentifier: String
        get()
        {
            return when (this)
            {
                Kintone -> "<KINTONE_SAML_CALLBACK_IDENTIFIER>"
                Office -> "<OFFICE_SAML_CALLBACK_IDENTIFIER>"
                else -> throw IllegalStateException("Not supported")
            }
        }
}
