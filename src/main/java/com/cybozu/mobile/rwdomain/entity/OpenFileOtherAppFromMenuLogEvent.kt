/*
 * Log event for opening a file in another app from the menu, carrying the screen class name as its
 * only parameter.
 */
package com.cybozu.mobile.rwdomain.entity

import com.cybozu.mobile.rwdomain.constant.LogConst

data class OpenFileOtherAppFromMenuLogEvent(
    val className: String
): LogEvent {
    override val name = LogConst.EVENT_NAME_OPEN_FILE_OTHER_APP_FROM_MENU
    override val params: List<LogEventParam> = listOf(
        LogEventParam.StringParam(LogConst.PARAM_KEY_SCREEN_CLASS, className)
    )
}
