package com.cybozu.mobile.slash.android.api.slash.mobile.key

/* Class that represents request data to add a device key. */
data class KeyAddInputForm(
    val deviceKey: String,
    val appName: String,
    val serviceName: String,
    val os: String,
    val version: String
)
