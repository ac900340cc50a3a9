package com.cybozu.mobile.rwdomain.entity

/**
 * Logged when a previewed file is opened in another app; className is sent as rw_screen_class.
 */
data class OpenFileOtherAppFromPreviewLogEvent(val className: String) : LogEvent {
  override val name: String = "rw_open_file_other_app_from_preview"
  override val params: List<LogEventParam> = listOf(
    LogEventParam.StringParam("rw_screen_class", className)
  )
}
