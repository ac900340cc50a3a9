/*
 * An AndroidX ViewModel that holds RxJava PublishSubjects for passing SAML-related events between
 * whoever emits and subscribes. A PublishSubject replays nothing, so a subscriber sees only events
 * emitted after it subscribes.
 */
package com.cybozu.mobile.slash.android.view.foundation

import android.app.Instrumentation
import android.content.Intent
import android.net.Uri
import androidx.lifecycle.ViewModel
import io.reactivex.rxjava3.subjects.PublishSubject

class SamlProperty : ViewModel() {
    val samlAuthenticationResult = PublishSubject.create<Instrumentation.ActivityResult>()
    val customUrlSchemeIntent = PublishSubject.create<Uri>()
    val requestSamlAuthentication = PublishSubject.create<Intent>()
}
