/*
 * Holds the optional cookie value kept after two-factor authentication.
 */
package com.cybozu.mobile.slash.domain.entity

interface TfaCredential
{
    val tfaTrustedCookie: String?
}
