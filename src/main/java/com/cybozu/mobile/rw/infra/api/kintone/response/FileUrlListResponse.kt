/*
 * Response body of FileUrlListService, holding the returned URLs as plain strings.
 */
package com.cybozu.mobile.rw.infra.api.kintone.response

data class FileUrlListResponse(val urlList: List<String>)
