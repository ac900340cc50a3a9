/*
 * One entry of a mark request; baseId may be null and read defaults to false.
 */
package com.cybozu.mobile.rw.infra.api.kintone.request

data class MarkMessage(val baseId: Long?, val groupKey: String = "", val read: Boolean = false)
