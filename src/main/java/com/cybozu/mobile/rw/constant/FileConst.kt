/*
 * Defines one compile-time constant file name string, inlined wherever referenced.
 */
package com.cybozu.mobile.rw.constant

object FileConst {
    const val FILE_NAME_UNKNOWN = "unknown"
}
