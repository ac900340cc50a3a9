/*
 * Registers the app's high-importance notification channel with the system notification service,
 * using the application instance for both the service lookup and the localized channel name.
 */
package com.cybozu.mobile.rw.fabric.notification

import android.app.NotificationChannel
import android.app.NotificationManager
import android.os.Build
import androidx.core.content.ContextCompat
import com.cybozu.mobile.rw.R
import com.cybozu.mobile.rw.fabric.RWApplication

class RWNotificationChannel {
    private val DEFAULT_CHANNEL_ID = "kintone-default"

    /**
     * Looked up on first use, so the application instance is needed only when a channel is first
     * created; the non-null assertion throws if the service is missing.
     */
    private val notificationManager: NotificationManager by lazy {
        ContextCompat.getSystemService(RWApplication.getInstance(), NotificationManager::class.java)!!
    }

    fun createDefaultChannel() {
        // Channels exist only from API 26; on older versions this method does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                DEFAULT_CHANNEL_ID,
                RWApplication.getInstance().getString(R.string.RWFirebaseMessagingService_DefaultChannelName),
                NotificationManager.IMPORTANCE_HIGH
            )
            notificationManager.createNotificationChannel(channel)
        }
    }
}
