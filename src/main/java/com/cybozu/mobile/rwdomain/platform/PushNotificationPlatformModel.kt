package com.cybozu.mobile.rwdomain.platform

import com.cybozu.mobile.rwdomain.entity.KintonePushPayload
import io.reactivex.Observable

/**
 * Platform push service; tokens and payloads arrive through its observables.
 */
interface PushNotificationPlatformModel {
    fun requestPushAuthorization(): Observable<PushAuthorization>

    /**
     * The token is delivered later through pushToken instead of being returned.
     */
    fun requestPushToken()
    fun unregisterPushToken()
    fun setPushToken(token: String)

    val pushToken: Observable<String>

    /// Being notified of receiving push payload.
    val pushPayload: Observable<KintonePushPayload>

    /// Implementations call this method if receiving push payload.
    fun fire(payload: KintonePushPayload)
}
