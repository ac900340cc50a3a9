/*
 * Platform side of push notifications: permission requests, the token lifecycle and incoming
 * payloads. Results arrive through observable streams rather than return values.
 */
package com.cybozu.mobile.slash.domain.platform

import com.cybozu.mobile.slash.domain.entity.PushPayload
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable

interface PushNotificationPlatformModel : Disposable {
    /**
     * push notification permission を要求する。
     */
    fun requestPushAuthorization(): Observable<PushAuthorization>

    /**
     * Device token の取得リクエストを投げる
     */
    fun requestPushToken()

    /**
     * Device Token を登録する。
     */
    fun setPushToken(token: String)

    fun unregisterPushToken()

    fun fire(payload: PushPayload)

    /**
     * Stream of tokens; PushNotificationConfigureModel registers each emitted value with the
     * server.
     */
    val pushToken: Observable<String>

    val pushPayload: Observable<PushPayload>
}
