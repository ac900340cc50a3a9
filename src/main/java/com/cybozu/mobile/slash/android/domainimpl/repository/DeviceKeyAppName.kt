/*
 * A module-internal enum that maps each app constant to its lowercase string value, such as KUNAI
 * to "kunai".
 */
package com.cybozu.mobile.slash.android.domainimpl.repository

internal enum class DeviceKeyAppName(val value: String) {
    KINTONE_MOBILE("kintone_mobile"),
    KUNAI("kunai"),
    OFFICE_MOBILE("office_mobile"),
    MAILWISE_MOBILE("mailwise_mobile")
}
