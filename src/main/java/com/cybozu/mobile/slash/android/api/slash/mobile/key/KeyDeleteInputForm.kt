package com.cybozu.mobile.slash.android.api.slash.mobile.key

/* Class that represents request data to delete a device key. */
data class KeyDeleteInputForm(
    val deviceKey: String,
    val version: String
)
