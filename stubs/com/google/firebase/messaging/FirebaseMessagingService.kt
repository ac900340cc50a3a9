// Stand-in for Firebase Cloud Messaging's service. The host (a run or a test) delivers a message
// by calling onMessageReceived on the service, as Google Play services would.
package com.google.firebase.messaging

import android.app.Service
import android.content.Intent
import android.os.IBinder

abstract class FirebaseMessagingService : Service() {
    open fun onMessageReceived(remoteMessage: RemoteMessage) {}

    open fun onNewToken(token: String) {}

    override fun onBind(intent: Intent?): IBinder? = null
}
