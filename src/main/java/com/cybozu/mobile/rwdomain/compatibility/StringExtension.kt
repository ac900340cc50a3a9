/*
 * Whole-string regex tests and extraction of capture groups.
 */
package com.cybozu.mobile.rwdomain.compatibility

fun String.isNumber() = Regex("\\d+").matches(this)

fun String.extract(pattern: String, index: Int): String? {
    val regex = Regex(pattern)
    val match = regex.matchEntire(this)
    // Index 0 is the whole match; "ab12" with ([a-z]+)(\d+) and index 2 gives "12"; no full match
    // gives null.
    return if (0 <= index && index < (match?.groups?.count() ?: 0))
        match?.groups?.get(index)?.value
    else
        null
}
