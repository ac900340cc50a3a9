/*
 * Gives the run mode reported by ApplicationModel.execType: beta, UI test or normal.
 */
package com.cybozu.mobile.rwdomain.platform

enum class ExecType {
    BETA,
    UITEST,
    NORMAL,
}
