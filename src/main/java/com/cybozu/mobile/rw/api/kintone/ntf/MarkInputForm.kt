/*
 * Request body carrying the array of notification messages to mark.
 */
package com.cybozu.mobile.rw.api.kintone.ntf

import androidx.annotation.Keep

@Keep
data class MarkInputForm(val messages: Array<MarkMessage>)
