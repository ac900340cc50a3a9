/*
 * Listens for SAML sign-in requests and reports back either the token URL or the custom tab
 * closing.
 */
package com.cybozu.mobile.slash.android.view.foundation

import android.net.Uri
import io.reactivex.rxjava3.core.Observable

interface SamlAuthEventReceiver {
    val requestSamlAuthEvent: Observable<Uri>
    fun onSamlAuthSuccess(oneTimeTokenUrl: Uri)
    fun onCloseChromeCustomTab()
}
