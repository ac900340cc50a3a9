package com.cybozu.mobile.rwdomain.entity

/**
 * AnalyticsEventParam を表すインターフェース。
 *
 * @property key パラメータの名前
 * @property value パラメータの値
 */
sealed interface LogEventParam {
    val key: String
    val value: Any

    /**
     * AnalyticsEventParam の StringParam を表すクラス。
     *
     * @property key パラメータの名前
     * @property value パラメータの値
     */
    data class StringParam(
        override val key: String,
        override val value: String,
    ) : LogEventParam

    /**
     * AnalyticsEventParam の LongParam を表すクラス。
     *
     * @property key パラメータの名前
     * @property value パラメータの値
     */
    data class LongParam(
        override val key: String,
        override val value: Long,
    ) : LogEventParam
}
