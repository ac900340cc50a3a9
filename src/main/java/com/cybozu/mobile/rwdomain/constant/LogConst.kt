/*
 * Holds the event names and parameter keys that the LogEvent classes send. Each value begins with
 * "rw_", and the strings themselves are what gets recorded, so renaming a value changes the logged
 * data.
 */
package com.cybozu.mobile.rwdomain.constant

/**
 * Event names are used as LogEvent.name, and the PARAM_KEY values are used as LogEventParam keys.
 */
object LogConst {
    // ユーザーのファイルプレビューを表すイベント名
    const val EVENT_NAME_FILE_PREVIEW = "rw_file_preview"
    // ユーザーが、ファイルプレビューからファイルをダウンロードアイコンを押下したことを表すイベント名
    const val EVENT_NAME_DOWNLOAD_FILE_FROM_PREVIEW = "rw_download_file_from_preview"
    // ユーザーが、メニューからファイルをダウンロードアイコンを押下したことを表すイベント名
    const val EVENT_NAME_DOWNLOAD_FILE_FROM_MENU = "rw_download_file_from_menu"
    // ユーザーが、メニューから他アプリでファイルを開くアイコンを押下したことを表すイベント名
    const val EVENT_NAME_OPEN_FILE_OTHER_APP_FROM_MENU = "rw_open_file_other_app_from_menu"
    // ユーザーが、ファイルプレビューで他アプリでファイルを開くアイコンを押下したことを表すイベント名
    const val EVENT_NAME_OPEN_FILE_OTHER_APP_FROM_PREVIEW = "rw_open_file_other_app_from_preview"
    // ユーザーによるファイルスワイプを表すイベント名
    const val EVENT_NAME_FILE_SWIPE = "rw_file_swipe"

    // ファイル拡張子を表すキー
    const val PARAM_KEY_FILE_EXTENSION = "rw_file_extension"
    // ファイルサイズを表すキー
    const val PARAM_KEY_FILE_SIZE_BYTE = "rw_file_size_byte"
    // ファイル情報を表示した画面のクラス名を表すキー
    const val PARAM_KEY_SCREEN_CLASS = "rw_screen_class"
}
