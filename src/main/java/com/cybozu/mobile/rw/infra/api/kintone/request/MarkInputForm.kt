/*
 * Request body for NtfService.mark, wrapping the message entries being marked.
 */
package com.cybozu.mobile.rw.infra.api.kintone.request

data class MarkInputForm(val messages: Array<MarkMessage>)
