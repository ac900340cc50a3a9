/*
 * Describes a parsed URL whose scheme, path and query items can be changed and then turned back
 * into a string.
 */
package com.cybozu.mobile.slash.domain.compatibility

interface CBMURL {
    var scheme: String?
    data class CBMQueryItem(
        val name: String,
        val value: String?,
    )
    var queryItems: List<CBMQueryItem>?
    fun queryValue(key: String): String?
    var path: String
    val lastPath: String
    val host: String?
    fun toURLString(): String?
    val fragment: String?
    val origin: String?
}
