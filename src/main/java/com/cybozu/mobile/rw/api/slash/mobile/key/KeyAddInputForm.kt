/*
 * Request body that registers a device key with app, service, OS and version details.
 */
package com.cybozu.mobile.rw.api.slash.mobile.key

data class KeyAddInputForm(
    val deviceKey: String,
    val appName: String,
    val serviceName: String,
    val os: String,
    val version: String
) {

}
