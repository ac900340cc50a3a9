/*
 * Launch environment values, exposed to callers through AppState.execType.
 */
package com.cybozu.mobile.slash.domain.platform

/**
 * アプリの起動環境
 */
enum class ExecType {
    BETA,
    UITEST,
    NORMAL
}
