/*
 * Declares platform push operations: authorization, token registration, firing payloads, and
 * reading either the launch payload or a stream of incoming payloads.
 */
package com.cybozu.mobile.rwdomain.platform

import com.cybozu.mobile.rwdomain.entity.KintonePushPayload
import io.reactivex.Observable

interface PushNotificationModel {
    fun requestPushAuthorization(): Observable<PushAuthorization>

    fun requestPushToken()

    fun setPushToken(token: String)

    fun unregisterPushToken()

    fun fire(payload: KintonePushPayload)

    fun getPushToken(): Observable<String>

    fun getPushPayloadWithLaunch(): KintonePushPayload?

    fun getPushPayload(): Observable<KintonePushPayload>
}
