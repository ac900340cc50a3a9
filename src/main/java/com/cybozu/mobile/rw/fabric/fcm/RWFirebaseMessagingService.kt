/*
 * Turns each incoming push message into a system notification that, when tapped, opens
 * RootActivity with the message data attached. onMessageReceived first makes sure the notification
 * channel exists on Android O and later. It then parses the message with
 * KintonePushPayloadImpl.from and builds the notification, whose open intent carries the payload
 * as Moshi JSON under PAYLOAD_KEY. payload.timestampBaseId is used both as the notification id and
 * as the PendingIntent request code.
 */
package com.cybozu.mobile.rw.fabric.fcm

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import com.cybozu.mobile.rw.R
import com.cybozu.mobile.rw.domainimpl.entity.KintonePushPayloadImpl
import com.cybozu.mobile.rw.view.foundation.RootActivity
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

class RWFirebaseMessagingService : FirebaseMessagingService() {

    /**
     * The channel is created with this id and each notification is built with it, so both must
     * match. On O and later, a notification posted to a channel that does not exist is not shown.
     */
    private val DEFAULT_CHANNEL_ID = "kintone-default"

    /**
     * Lazy, because a Service's context is not ready while its fields are initialised; the manager
     * is first fetched inside onMessageReceived.
     */
    private val notificationManager by lazy {
        ContextCompat.getSystemService(this, NotificationManager::class.java)!!
    }

    /**
     * KotlinJsonAdapterFactory lets Moshi serialise Kotlin classes by reflection, as done in
     * createOpenIntent.
     */
    private val moshi = Moshi.Builder()
        .add(KotlinJsonAdapterFactory())
        .build()

    private fun createDefaultChannel() {
        val channel = NotificationChannel(
            DEFAULT_CHANNEL_ID,
            getString(R.string.RWFirebaseMessagingService_DefaultChannelName),
            NotificationManager.IMPORTANCE_HIGH
        )
        // Creating a channel whose id already exists leaves it unchanged, so calling this on every
        // message is harmless.
        notificationManager.createNotificationChannel(channel)
    }

    private fun createNotificationChannels() {
        createDefaultChannel()
    }

    private fun createDefaultNotification(payload: KintonePushPayloadImpl): Notification {
        val builder = NotificationCompat.Builder(this, DEFAULT_CHANNEL_ID)
        val senderName = payload.senderName ?: ""
        val body = payload.body ?: ""
        // For a sender "bot" and body "hi" the text is "bot: hi". A blank sender gives just "hi".
        val contentText: String = when {
            senderName.isNullOrBlank().not() -> senderName + ": " + body
            else -> body
        }

        return builder
            .setContentTitle(payload.groupName ?: "")
            .setSmallIcon(R.drawable.notifications_icon)
            .setColor(ResourcesCompat.getColor(resources, R.color.tint_notification, null))
            .setContentIntent(createOpenIntent(payload))
            .setContentText(contentText)
            .setAutoCancel(true)
            .also {
                // Before O there are no channels, so priority and defaults decide sound and
                // heads-up display. On O and later the channel's IMPORTANCE_HIGH decides them.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    @Suppress("DEPRECATION")
                    it.setPriority(NotificationCompat.PRIORITY_MAX).setDefaults(Notification.DEFAULT_ALL)
                }
            }
            .build()
    }

    private fun createNotification(payload: KintonePushPayloadImpl): Notification {
        return createDefaultNotification(payload)
    }

    private fun createOpenIntent(payload: KintonePushPayloadImpl): PendingIntent {
        val intent = Intent(this, RootActivity::class.java)
        val json = moshi.adapter(KintonePushPayloadImpl::class.java).toJson(payload)
        intent.putExtra(PAYLOAD_KEY, json)

        // FLAG_UPDATE_CURRENT replaces the extras of a matching PendingIntent. Two payloads with
        // the same timestampBaseId therefore share one intent, and it holds the later JSON.
        return PendingIntent.getActivity(
            this,
            payload.timestampBaseId,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT)
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        // NotificationChannel exists only from API 26.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) createNotificationChannels()

        val payload = KintonePushPayloadImpl.from(remoteMessage)

        if (payload != null) {
            val notification = createNotification(payload)
            // A later payload with the same timestampBaseId replaces this notification.
            notificationManager.notify(payload.timestampBaseId, notification)
        }
    }

    companion object {
        /**
         * Key under which createOpenIntent stores the JSON-encoded payload in the activity intent.
         */
        val PAYLOAD_KEY = "kintone_mobile_push_payload_key"
    }

}
