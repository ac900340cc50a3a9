/*
 * Turns push notification payloads into absolute URIs resolved against the current user session
 * URL. At construction it reads the launch payload once into an AsyncSubject and completes it, so
 * even late subscribers to urlAtLaunch get that value. It also subscribes to the live payload
 * stream and forwards each resolved URI to receivedUrl. The live subscription is held in
 * disposeBag.
 */
package com.cybozu.mobile.rwdomain.model.pushnotification

import com.cybozu.mobile.rwdomain.compatibility.DisposableModel
import com.cybozu.mobile.rwdomain.compatibility.Optional
import com.cybozu.mobile.rwdomain.compatibility.disposed
import com.cybozu.mobile.rwdomain.compatibility.toOptional
import com.cybozu.mobile.rwdomain.compatibility.unwrap
import com.cybozu.mobile.rwdomain.entity.KintonePushPayload
import com.cybozu.mobile.rwdomain.foundation.UserDataHolder
import com.cybozu.mobile.rwdomain.platform.PushNotificationModel
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.AsyncSubject
import io.reactivex.subjects.PublishSubject
import java.net.URI
import java.net.URL

class PushNotificationUrlModel(
    private val userDataHolder: UserDataHolder,
    pushNotificationModel: PushNotificationModel
) : DisposableModel {
    override val disposeBag = CompositeDisposable()
    private val urlAtLaunchSubject = AsyncSubject.create<Optional<URI>>()
    private val receivedUrlSubject = PublishSubject.create<URI>()

    val urlAtLaunch: Observable<URI> = urlAtLaunchSubject.unwrap()
    val receivedUrl: Observable<URI> = receivedUrlSubject

    init {
        // With no launch payload, onNext is skipped, so the subject completes without a value.
        pushNotificationModel.getPushPayloadWithLaunch()?.let {
            urlAtLaunchSubject.onNext(toURL(it).toOptional())
        }
        // AsyncSubject only emits its last value once completed
        urlAtLaunchSubject.onComplete()
        // The live subscription stays active until disposeBag is disposed.
        pushNotificationModel.getPushPayload()
            .map { toURL(it).toOptional() }
            .unwrap()
            .subscribe {
                receivedUrlSubject.onNext(it)
            }
            .disposed(disposeBag)
    }

    /**
     * Resolves the payload url against the session URL using URL(context, spec): a relative path
     * is joined to the session URL, while an absolute URL replaces it.
     */
    private fun toURL(from: KintonePushPayload): URI? {
        return try {
            val url = URL(userDataHolder.getUserSession().url)
            URL(url, from.url).toURI()
        } catch (e: Throwable) {
            // Any failure, such as a malformed session URL or a URI syntax error, yields null.
            null
        }
    }
}
