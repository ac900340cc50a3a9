/*
 * Log event for a file download started from the file preview, carrying the screen class name as
 * its only parameter.
 */
package com.cybozu.mobile.rwdomain.entity

import com.cybozu.mobile.rwdomain.constant.LogConst

data class DownloadFileFromPreviewLogEvent(
    val className: String
): LogEvent {
    override val name = LogConst.EVENT_NAME_DOWNLOAD_FILE_FROM_PREVIEW
    override val params: List<LogEventParam> = listOf(
        LogEventParam.StringParam(LogConst.PARAM_KEY_SCREEN_CLASS, className)
    )
}
