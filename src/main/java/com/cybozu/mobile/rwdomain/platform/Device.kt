/*
 * Provides platform services: a reachability stream, URL opening, dp-to-pixel conversion and
 * density, new UUIDs, region, language and system strings, and a pasteboard value that may be
 * null.
 */
package com.cybozu.mobile.rwdomain.platform

import com.cybozu.mobile.rwdomain.compatibility.RWURL
import io.reactivex.Observable

interface Device {

    val reachability: Observable<Boolean>

    fun open(url: RWURL)
    fun canOpen(url: RWURL): Boolean

    fun getPixel(fromDP: Double): Int

    fun newUUID(): String

    val pixelDensity: Double

    val regionCode: String
    val languageCode: String
    val systemString: String
    val pasteBoardValue: String?
}
