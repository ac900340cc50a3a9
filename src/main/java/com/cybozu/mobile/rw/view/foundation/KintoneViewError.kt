/*
 * Storage permission refusals, for writes and for reads, reported as view errors.
 */
package com.cybozu.mobile.rw.view.foundation

import com.cybozu.mobile.slash.domain.foundation.CBMViewError

internal enum class KintoneViewError : CBMViewError {
    WriteStorageRefused,
    ReadStorageRefused,
}
