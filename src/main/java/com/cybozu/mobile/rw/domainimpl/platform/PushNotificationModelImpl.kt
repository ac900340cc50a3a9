/*
 * Connects Firebase push tokens and incoming push payloads to observers through two RxJava
 * subjects. Fetching and deleting the token each run the blocking Firebase call on an io thread
 * and deliver the result on the main thread. Both subscriptions are held in disposeBag, so the
 * owner can cancel them. A fetched token passes through setPushToken into pushToken, and fire
 * sends a payload into pushPayload. PublishSubjects replay nothing, so observers must subscribe
 * before requestPushToken or fire runs, or they miss the value.
 */
package com.cybozu.mobile.rw.domainimpl.platform

import com.cybozu.mobile.rw.R
import com.cybozu.mobile.rw.fabric.RWApplication
import com.cybozu.mobile.rwdomain.compatibility.DisposableModel
import com.cybozu.mobile.rwdomain.compatibility.disposed
import com.cybozu.mobile.rwdomain.entity.KintonePushPayload
import com.cybozu.mobile.rwdomain.platform.PushAuthorization
import com.cybozu.mobile.rwdomain.platform.PushNotificationModel
import com.google.firebase.iid.FirebaseInstanceId

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject

class PushNotificationModelImpl : PushNotificationModel, DisposableModel {
    private val application = RWApplication.application!!
    private val firebaseInstanceId = FirebaseInstanceId.getInstance()
    private val pushTokenSubject = PublishSubject.create<String>()
    private val pushPayloadSubject = PublishSubject.create<KintonePushPayload>()
    /**
     * Sender id read from resources; getToken and deleteToken are both scoped to it with the "FCM"
     * scope, so a deletion targets the token that was fetched.
     */
    private val senderId = application.getString(R.string.gcm_defaultSenderId)

    /**
     * Payload the app was launched with, set from outside; nothing in this class reads or clears
     * it.
     */
    override var pushPayloadWithLaunch: KintonePushPayload? = null
    override val pushToken: Observable<String> = pushTokenSubject
    override val pushPayload: Observable<KintonePushPayload> = pushPayloadSubject
    override val disposeBag = CompositeDisposable()

    override fun requestPushAuthorization(): Observable<PushAuthorization> {
        // Always reports GRANTED at once and shows no prompt.
        return Observable.just(PushAuthorization.GRANTED)
    }

    override fun requestPushToken() {
        val disposable =
            Observable.fromCallable { firebaseInstanceId.getToken(senderId, "FCM") }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::setPushToken,
                    RequestPushTokenErrorConsumer)
        disposable.disposed(disposeBag)
    }

    override fun setPushToken(token: String) {
        pushTokenSubject.onNext(token)
    }

    override fun unregisterPushToken() {
        val disposable =
            Observable.fromCallable { firebaseInstanceId.deleteToken(senderId, "FCM") }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(UnregisterPushTokenSuccessConsumer,
                    UnregisterPushTokenErrorConsumer)
        disposable.disposed(disposeBag)
    }

    override fun fire(payload: KintonePushPayload) {
        pushPayloadSubject.onNext(payload)
    }
}
