/*
 * Request body that deletes a device key, sent together with a version string.
 */
package com.cybozu.mobile.rw.api.slash.mobile.key

data class KeyDeleteInputForm(
    val deviceKey: String,
    val version: String
) {

}
