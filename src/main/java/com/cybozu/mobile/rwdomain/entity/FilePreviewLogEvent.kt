/*
 * Log event for a file preview, carrying the screen class name, the file extension and the size in
 * bytes.
 */
package com.cybozu.mobile.rwdomain.entity

import com.cybozu.mobile.rwdomain.constant.LogConst

data class FilePreviewLogEvent(
    val className: String,
    val extension: String,
    val sizeByte: Long
): LogEvent {
    override val name = LogConst.EVENT_NAME_FILE_PREVIEW
    /**
     * The extension is lowercased, so "PDF" and "pdf" are both logged as "pdf".
     */
    override val params = listOf(
        LogEventParam.StringParam(LogConst.PARAM_KEY_SCREEN_CLASS, className),
        LogEventParam.StringParam(LogConst.PARAM_KEY_FILE_EXTENSION, extension.lowercase()),
        LogEventParam.LongParam(LogConst.PARAM_KEY_FILE_SIZE_BYTE, sizeByte)
    )
}
