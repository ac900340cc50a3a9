/*
 * Turns a Firebase RemoteMessage data map into a push notification payload, or null when the
 * message, its data, or any of id, grouping_key, domain and url is absent. Optional keys are
 * copied as they are, and version is parsed to Int when possible.
 */
package com.cybozu.mobile.rw.domainimpl.entity

import com.cybozu.mobile.rwdomain.entity.KintonePushPayload
import com.google.firebase.messaging.RemoteMessage

/**
 * 通知のペイロード.
 */
data class KintonePushPayloadImpl(
    override val id: Long,
    override val groupKey: String,
    override val domain: String,
    override val url: String,
    val timestampBaseId: Int,
    val version: Int?,
    val senderName: String?,
    val senderPhoto: String?,
    val sentTime: String?,
    val body: String?,
    val groupName: String?,
    val userCode: String?,
    val service: String?
) : KintonePushPayload {

    companion object {
        /**
         * RemoteMessage から作成する.
         */
        fun from(remoteMessage: RemoteMessage?): KintonePushPayloadImpl? {
            // A null message or a null data map yields no payload.
            if (remoteMessage?.data == null) {
                return null
            }

            // An id that isn't a decimal Long, such as "12a", counts as missing.
            val id = remoteMessage.data["id"]?.toLongOrNull()
            val groupingKey = remoteMessage.data["grouping_key"]
            val domain = remoteMessage.data["domain"]
            val url = remoteMessage.data["url"]
            // Keeping the low 31 bits makes the later toInt() non-negative: sentTime 0x180000005
            // gives 5.
            val timestampBaseId =
                remoteMessage.sentTime and 0x7fffffff

            // Only the four required values decide the null result, so optional fields may still
            // be null.
            return if (id == null || groupingKey == null || domain == null || url == null) null else
                KintonePushPayloadImpl(
                    id,
                    groupingKey,
                    domain,
                    url,
                    timestampBaseId.toInt(),
                    remoteMessage.data["version"]?.toIntOrNull(),
                    remoteMessage.data["sender.name"],
                    remoteMessage.data["sender.photo"],
                    remoteMessage.data["sentTime"],
                    remoteMessage.data["body"],
                    remoteMessage.data["group.name"],
                    remoteMessage.data["user"],
                    remoteMessage.data["service"]
                )
        }
    }
}
