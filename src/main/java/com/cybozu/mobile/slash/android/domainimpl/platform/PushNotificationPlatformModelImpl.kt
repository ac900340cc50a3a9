/*
 * Bridges Firebase Cloud Messaging to reactive streams. Tokens fetched from FirebaseMessaging, or
 * passed to setPushToken, go out through a PublishSubject. Payloads handed to fire are pushed onto
 * a CBMQueue that pushPayload exposes as an observable. A PublishSubject does not replay, so
 * pushToken subscribers attached after a token is emitted never see that token.
 */
package com.cybozu.mobile.slash.android.domainimpl.platform

import com.cybozu.mobile.slash.domain.compatibility.CBMQueue
import com.cybozu.mobile.slash.domain.compatibility.NopDisposableModel
import com.cybozu.mobile.slash.domain.entity.PushPayload
import com.cybozu.mobile.slash.domain.platform.PushAuthorization
import com.cybozu.mobile.slash.domain.platform.PushNotificationPlatformModel
import com.google.firebase.messaging.FirebaseMessaging
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.subjects.PublishSubject

internal class PushNotificationPlatformModelImpl : PushNotificationPlatformModel, NopDisposableModel {
    private val firebaseMessaging = FirebaseMessaging.getInstance()
    private val pushTokenSubject = PublishSubject.create<String>()
    private val pushPayloadQueue = CBMQueue<PushPayload>()

    override val pushToken: Observable<String> = pushTokenSubject

    override val pushPayload: Observable<PushPayload> = pushPayloadQueue.asObservable()

    override fun requestPushAuthorization(): Observable<PushAuthorization> {
        // Emits GRANTED at once, without prompting the user or checking any platform permission.
        return Observable.just(PushAuthorization.GRANTED)
    }

    override fun requestPushToken() {
        // Only a success listener is attached, so a failed token fetch emits nothing on pushToken.
        firebaseMessaging.token.addOnSuccessListener { token: String ->
            setPushToken(token)
        }
    }

    override fun setPushToken(token: String) {
        pushTokenSubject.onNext(token)
    }

    override fun unregisterPushToken() {
        firebaseMessaging.deleteToken() }

    override fun fire(payload: PushPayload) {
        pushPayloadQueue.push(payload)
    }
}
