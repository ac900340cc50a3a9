/*
 * Log event recording that a file was opened in another app from the preview, tagged with the
 * screen class name.
 */
package com.cybozu.mobile.rwdomain.entity

import com.cybozu.mobile.rwdomain.constant.LogConst

data class OpenFileOtherAppFromPreviewLogEvent(val className: String) : LogEvent {
  override val name: String = LogConst.EVENT_NAME_OPEN_FILE_OTHER_APP_FROM_PREVIEW
  override val params: List<LogEventParam> = listOf(
    LogEventParam.StringParam(LogConst.PARAM_KEY_SCREEN_CLASS, className)
  )
}
