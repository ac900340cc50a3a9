package com.cybozu.mobile.rwdomain.entity

/**
 * AnalyticsParam　を表すインターフェース
 *
 * @property name 名前
 * @property params パラメータ
 */
interface LogEvent {
    /**
     * Each implementation takes its name from LogConst.
     */
    val name: String
    val params: List<LogEventParam>
}
