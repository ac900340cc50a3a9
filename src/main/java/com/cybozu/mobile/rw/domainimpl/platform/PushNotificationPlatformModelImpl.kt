/*
 * Connects Firebase instance ID tokens and incoming push payloads to observable streams for the
 * domain layer. requestPushToken fetches a token off the main thread and passes it through
 * setPushToken into the subject that pushToken exposes. fire places payloads in a queue whose
 * observable is pushPayload. Token fetch and delete subscriptions go into disposeBag, so disposing
 * it cancels pending work.
 */
package com.cybozu.mobile.rw.domainimpl.platform

import com.cybozu.mobile.rw.R
import com.cybozu.mobile.rw.fabric.RWApplication
import com.cybozu.mobile.rwdomain.compatibility.DisposableModel
import com.cybozu.mobile.rwdomain.compatibility.RWQueue
import com.cybozu.mobile.rwdomain.compatibility.disposed
import com.cybozu.mobile.rwdomain.entity.KintonePushPayload
import com.cybozu.mobile.rwdomain.platform.PushAuthorization
import com.cybozu.mobile.rwdomain.platform.PushNotificationPlatformModel
import com.google.firebase.iid.FirebaseInstanceId
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import timber.log.Timber

class PushNotificationPlatformModelImpl : PushNotificationPlatformModel, DisposableModel {
    override val disposeBag: CompositeDisposable = CompositeDisposable()
    /**
     * The !! throws at construction if no application instance is available yet.
     */
    private val application = RWApplication.getApplication()!!
    private val firebaseInstanceId = FirebaseInstanceId.getInstance()
    /**
     * A PublishSubject does not replay, so only subscribers present when a token is emitted
     * receive it.
     */
    private val pushTokenSubject = PublishSubject.create<String>()
    private val pushPayloadQueue = RWQueue<KintonePushPayload>()
    /**
     * The same sender ID scopes both getToken and deleteToken, so deletion targets the token that
     * was requested.
     */
    private val senderId = application.getString(R.string.gcm_defaultSenderId)

    override val pushToken: Observable<String>
        get() = pushTokenSubject
    override val pushPayload: Observable<KintonePushPayload> = pushPayloadQueue.asObservable()

    //プッシュ認証状態は常にGRANTEDで返す
    override fun requestPushAuthorization(): Observable<PushAuthorization> {
        return Observable.just(PushAuthorization.GRANTED)
    }

    override fun requestPushToken() {
        Observable.fromCallable {
            // If getToken returns null, fromCallable signals an error, and that error is only
            // logged.
            firebaseInstanceId.getToken(senderId, "FCM")
        }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ token -> setPushToken(token) }, { Timber.e(it) })
                .disposed(disposeBag)
    }

    override fun setPushToken(token: String) {
        pushTokenSubject.onNext(token)
    }

    override fun unregisterPushToken() {
        // Failures are only logged, and callers get no completion or error signal.
        Observable.fromCallable { firebaseInstanceId.deleteToken(senderId, "FCM") }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ }, { Timber.e(it) })
                .disposed(disposeBag)
    }

    override fun fire(payload: KintonePushPayload) {
        pushPayloadQueue.push(payload)
    }
}
