/*
 * Derives renamed Files in the same parent directory: one trims an over-long name to a byte limit
 * and ends it with an ellipsis, the other puts the current time before the extension.
 */
package com.cybozu.mobile.rw.legacyShared.extension

import android.text.format.DateFormat
import com.cybozu.mobile.slash.domain.compatibility.trimByBytes
import java.io.File
import java.util.Calendar

fun File.omitFileName(limit: Int): File {
    // limitバイトを超えていなければ、ファイル名を変更しない
    if (this.name.toByteArray().size <= limit) {
        return this
    }

    // 事前にセパレータのバイト数を引いておく
    val limitMinusSeparatorByte = limit - "…".toByteArray().size
    if (limitMinusSeparatorByte <= 0) {
        throw IllegalArgumentException("省略文字のバイト数以下のlimitは指定できません")
    }

    val fileExtension = if (this.extension.isNullOrEmpty()) "" else ".${this.extension}"
    // With extension "pdf", ".pdf" costs 4 bytes, leaving 13 for the base name.
    val restLimit = limitMinusSeparatorByte - fileExtension.toByteArray().size
    if (restLimit <= 0) {
        throw IllegalArgumentException("省略文字のバイト数 + 拡張子のバイト数以下のlimitは指定できません")
    }

    // 省略後のファイルを作成
    val resultFileName = "${this.nameWithoutExtension.trimByBytes(restLimit)}…"

    return File(this.parent, "${resultFileName}${fileExtension}")
}

fun File.appendTimestamp(format: String): File {
    val timestamp = DateFormat.format(format, Calendar.getInstance())
    val fileExtension = if (this.extension.isNullOrEmpty()) "" else ".${this.extension}"

    // The timestamp is joined directly to the base name, with no separator added.
    return File(this.parent, "${this.nameWithoutExtension}$timestamp${fileExtension}")
}
