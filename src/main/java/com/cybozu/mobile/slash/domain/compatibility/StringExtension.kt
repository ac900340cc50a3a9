/*
 * Adds string helpers for a digits-only check, whole-match regex group extraction, SHA-256 hashing
 * and truncation to a UTF-8 byte limit.
 */
package com.cybozu.mobile.slash.domain.compatibility

import java.nio.ByteBuffer
import java.nio.CharBuffer
import java.nio.charset.CodingErrorAction
import java.security.MessageDigest

fun String.isNumber(): Boolean = Regex("""\d+""").matches(this)

fun String.extract(pattern: String, index: Int): String? {
    val res = pattern.toRegex().matchEntire(this)
    // Returns null if the whole string does not match or if index is outside the group range;
    // group 0 is the full match.
    if (index >= 0 && index < (res?.groups?.size ?: 0)) {
        return res?.groups?.get(index)?.value
    }
    return null
}

fun String.digestSHA256(): ByteArray {
    return MessageDigest.getInstance("SHA-256").digest(this.toByteArray())
}

// Trim on specified bytes length for string. On MultiByte, consider border rule.
fun String.trimByBytes(limitByteForUtf8: Int): String {
    val bytes = this.toByteArray(Charsets.UTF_8)
    if (limitByteForUtf8 >= bytes.size) return this

    val byteBuffer = ByteBuffer.wrap(bytes, 0, limitByteForUtf8)
    val charBuffer = CharBuffer.allocate(limitByteForUtf8)
    val decoder = Charsets.UTF_8.newDecoder()
    // Ignoring malformed input drops a character that the limit cuts in half: "aé" is 3 bytes, so
    // a limit of 2 decodes to "a".
    decoder.onMalformedInput(CodingErrorAction.IGNORE)
    decoder.decode(byteBuffer, charBuffer, true)
    decoder.flush(charBuffer)
    return String(charBuffer.array(), 0, charBuffer.position())
}
