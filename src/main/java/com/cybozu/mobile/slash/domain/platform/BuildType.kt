/*
 * The two build variants, exposed to callers through AppState.buildType.
 */
package com.cybozu.mobile.slash.domain.platform

/**
 * Debug Releaseのビルドタイプを持つ列挙型
 */
enum class BuildType {
    DEBUG,
    RELEASE
}
