/*
 * Starts SAML sign-in with a URL and exposes the token URL and tab-close events as streams.
 */
package com.cybozu.mobile.slash.android.view.foundation

import android.net.Uri
import io.reactivex.rxjava3.core.Observable

interface SamlAuthEventTransmitter {
    fun requestSamlAuth(samlAuthUrl: Uri)
    val oneTimeTokenUriEvent: Observable<Uri>
    val closeChromeCustomTabEvent: Observable<Unit>
}
