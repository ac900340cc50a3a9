/*
 * Connects the two sides of SAML sign-in through three RxJava PublishSubjects. requestSamlAuth
 * emits on requestSamlAuthEvent, and onSamlAuthSuccess and onCloseChromeCustomTab emit on
 * oneTimeTokenUriEvent and closeChromeCustomTabEvent.
 */
package com.cybozu.mobile.slash.android.view.foundation

import android.net.Uri
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.subjects.PublishSubject

class SamlAuthEventDelegate : SamlAuthEventTransmitter, SamlAuthEventReceiver {
    /**
     * PublishSubjects keep no history, so an event sent before a subscriber attaches is lost to
     * that subscriber.
     */
    private val requestSamlAuthSubject = PublishSubject.create<Uri>()
    private val closeChromeCustomTabSubject = PublishSubject.create<Unit>()
    private val oneTimeTokenUrlSubject = PublishSubject.create<Uri>()

    override fun requestSamlAuth(samlAuthUrl: Uri) {
        requestSamlAuthSubject.onNext(samlAuthUrl)
    }

    override val requestSamlAuthEvent: Observable<Uri>
        get() = requestSamlAuthSubject

    override val oneTimeTokenUriEvent: Observable<Uri>
        get() = oneTimeTokenUrlSubject

    override val closeChromeCustomTabEvent: Observable<Unit>
        get() = closeChromeCustomTabSubject

    override fun onSamlAuthSuccess(oneTimeTokenUrl: Uri) {
        oneTimeTokenUrlSubject.onNext(oneTimeTokenUrl)
    }

    override fun onCloseChromeCustomTab() {
        closeChromeCustomTabSubject.onNext(Unit)
    }
}
