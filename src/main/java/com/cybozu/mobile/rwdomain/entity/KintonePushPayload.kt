/*
 * Push payload that also carries an id, url, domain and group key.
 */
package com.cybozu.mobile.rwdomain.entity

import com.cybozu.mobile.slash.domain.entity.PushPayload

interface KintonePushPayload : PushPayload {
    val id: Long
    val url: String
    val domain: String
    val groupKey: String
}
