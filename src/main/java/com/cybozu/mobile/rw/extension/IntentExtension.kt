package com.cybozu.mobile.rw.extension

import android.content.Intent
import android.net.Uri
import com.cybozu.mobile.rw.fabric.firebase.RWFirebaseMessagingService
import com.cybozu.mobile.slash.android.util.extension.isCybozuSetting

/**
 * What RootActivity does with an intent that it receives.
 */
sealed class IntentHandleType {
    /** An easy-setting file to import. */
    data class EasySetting(val fileUri: Uri) : IntentHandleType()

    /** A link into the app: rw://, https App Links or the SAML callback. */
    data class DeepLink(val uri: Uri) : IntentHandleType()

    /** A tapped push notification, with its payload as JSON. */
    data class PushNotification(val payload: String) : IntentHandleType()

    /**
     * No matching uri and no payload.
     */
    object None : IntentHandleType()
}

/**
 * The checks run in order: a Cybozu setting with data is EasySetting even when its action is VIEW,
 * and a payload counts only when neither uri case matches.
 */
val Intent.handleType: IntentHandleType
    get() {
        val uri = data
        val payload = getStringExtra(RWFirebaseMessagingService.PAYLOAD_KEY)
        return when {
            uri != null && isCybozuSetting -> IntentHandleType.EasySetting(uri)
            uri != null && action == Intent.ACTION_VIEW -> IntentHandleType.DeepLink(uri)
            payload != null -> IntentHandleType.PushNotification(payload)
            else -> IntentHandleType.None
        }
    }
