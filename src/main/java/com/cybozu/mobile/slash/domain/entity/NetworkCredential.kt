/*
 * Server URL, SAML flag, pfx data and basic-auth credentials used to connect.
 */
package com.cybozu.mobile.slash.domain.entity

interface NetworkCredential
{
    val url: String
    val useSaml: Boolean
    val pfxBase64: String?
    val pfxPassword: String?
    val basicUsername: String?
    val basicPassword: String?
}
