/*
 * A module-internal enum that maps each service constant to its lowercase string value.
 */
package com.cybozu.mobile.slash.android.domainimpl.repository

internal enum class DeviceKeyServiceName(val value: String) {
    KINTONE("kintone"),
    GAROON("garoon"),
    OFFICE("office"),
    MAILWISE("mailwise")
}
