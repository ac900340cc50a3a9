/*
 * Turns incoming push payloads into user-session URLs to open. Only kintone payloads whose domain
 * builds an https URL that the navigator treats as its own pass through. Each passing payload is
 * marked in the repository before its URL is converted.
 */
package com.cybozu.mobile.rwdomain.model.pushnotification

import com.cybozu.mobile.rwdomain.entity.KintonePushPayload
import com.cybozu.mobile.rwdomain.foundation.Navigator
import com.cybozu.mobile.rwdomain.repository.NotificationRepository
import com.cybozu.mobile.slash.domain.compatibility.Builder
import com.cybozu.mobile.slash.domain.compatibility.CBMURL
import com.cybozu.mobile.slash.domain.compatibility.None
import com.cybozu.mobile.slash.domain.compatibility.NopDisposableModel
import com.cybozu.mobile.slash.domain.compatibility.compactMap
import com.cybozu.mobile.slash.domain.compatibility.toOptional
import com.cybozu.mobile.slash.domain.compatibility.unwrap
import com.cybozu.mobile.slash.domain.platform.PushNotificationPlatformModel
import io.reactivex.rxjava3.core.Observable

class PushNotificationModel(
    pushNotificationPlatformModel: PushNotificationPlatformModel,
    notificationRepository: NotificationRepository,
    private val navigator: Navigator,
    private val builder: Builder
) : NopDisposableModel {
    /**
     * If builder.cbmUrl returns null for the domain, the filter yields false and the payload is
     * dropped. onErrorReturnItem(None) replaces an upstream error with None and ends the stream.
     */
    val receivedUrl: Observable<CBMURL> =
        pushNotificationPlatformModel.pushPayload
            .compactMap { it as? KintonePushPayload }
            .filter { payload -> builder.cbmUrl("https://${payload.domain}")?.let { navigator.isOwnDomain(it) } ?: false }
            .map { payload ->
                notificationRepository.mark(payload.id, payload.groupKey, true).subscribe({}, {})
                // The mark result and any error are ignored, so the payload continues whether or
                // not marking succeeds.
                payload
            }
            .map { payload -> navigator.convertToUserSessionUrl(payload.url).toOptional() }
            .onErrorReturnItem(None)
            .unwrap()
}
