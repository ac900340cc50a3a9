/*
 * Log event for a file swipe, carrying the screen class name as its only parameter.
 */
package com.cybozu.mobile.rwdomain.entity

import com.cybozu.mobile.rwdomain.constant.LogConst

data class FileSwipeLogEvent(
    val className: String
): LogEvent {
    override val name = LogConst.EVENT_NAME_FILE_SWIPE
    override val params: List<LogEventParam> = listOf(
        LogEventParam.StringParam(LogConst.PARAM_KEY_SCREEN_CLASS, className)
    )
}
