/*
 * One message entry; groupKey defaults to empty and read to false.
 */
package com.cybozu.mobile.rw.api.kintone.ntf

import androidx.annotation.Keep

@Keep
data class MarkMessage(val baseId: Long?, val groupKey: String = "", val read: Boolean = false)
