/*
 * Error codes, with each constant named exactly after its code string.
 */
package com.cybozu.mobile.slash.domain.entity

enum class SlashAPIError
{
    CB_VA01,
    CB_US01,
    CB_AU01,
    CB_CS01,
    SLASH_SA13,
}
