/*
 * Device services: fresh UUIDs, a readable and writable pasteboard value, and locale codes.
 */
package com.cybozu.mobile.slash.domain.platform

interface Device {
    fun newUUID(): String
    var pasteBoardValue: String?
    val systemString: String
    val languageCode: String
    val languageTag: String
    val regionCode: String
}
