/*
 * Turns incoming Firebase Cloud Messaging messages into system notifications. onMessageReceived
 * parses the message into a payload and, when parsing yields one, builds a notification whose
 * title is the group name and whose text is the body, prefixed with the sender when there is one.
 * Tapping it opens RootActivity with the payload serialized to JSON under PAYLOAD_KEY. The
 * payload's timestampBaseId is both the notification id and the PendingIntent request code, so
 * messages sharing it replace one another.
 */
package com.cybozu.mobile.rw.fabric.firebase

import android.app.Notification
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
  private val DEFAULT_CHANNEL_ID = "kintone-default"

  private val notificationManager: NotificationManager by lazy {
    // Throws if the system returns no NotificationManager.
    ContextCompat.getSystemService(this, NotificationManager::class.java)!!
  }

  private val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()

  private fun createDefaultNotification(payload: KintonePushPayloadImpl): Notification {
    val builder = NotificationCompat.Builder(this, DEFAULT_CHANNEL_ID)

    val sender = (payload.senderName ?: "")
    val groupName = payload.groupName

    val body = payload.body ?: ""

    // For sender "A" and body "Hi" the text is "A: Hi"; a blank sender such as "  " leaves just
    // "Hi".
    val contentText = if (sender.isNotBlank()) {
      "${payload.senderName}: $body"
    } else {
      body
    }

    builder
      .setContentTitle(groupName ?: "")
      .setSmallIcon(R.drawable.notifications_icon)
      .setColor(ResourcesCompat.getColor(resources, R.color.tint_notification, null))
      .setContentIntent(createOpenIntent(payload))
      .setContentText(contentText)
      .setAutoCancel(true)

    // From API 26 on, importance and sound come from the notification channel, so priority and
    // defaults are set only on older versions.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
      builder
        .setPriority(NotificationCompat.PRIORITY_MAX)
        .setDefaults(NotificationCompat.DEFAULT_ALL)
    }

    return builder.build()
  }

  private fun createNotification(data: KintonePushPayloadImpl): Notification {
    return createDefaultNotification(data)
  }

  private fun createOpenIntent(payload: KintonePushPayloadImpl): PendingIntent {
    val intent = Intent(this, RootActivity::class.java)
    // KotlinJsonAdapterFactory lets Moshi serialize the Kotlin payload class by reflection.
    val adapter = moshi.adapter(KintonePushPayloadImpl::class.java)
    val jsonString = adapter.toJson(payload)
    intent.putExtra(PAYLOAD_KEY, jsonString)

    // FLAG_UPDATE_CURRENT makes an existing intent with the same request code carry the newest
    // payload JSON; FLAG_IMMUTABLE keeps other apps from altering it.
    return PendingIntent.getActivity(
      this,
      payload.timestampBaseId,
      intent,
      PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
    )
  }

  companion object {
    val PAYLOAD_KEY = "kintone_mobile_push_payload_key"
  }

  override fun onMessageReceived(remoteMessage: RemoteMessage) {
    val data = KintonePushPayloadImpl.from(remoteMessage)
    // Messages that from() cannot turn into a payload are dropped without any notification.
    if (data != null) {
      val notification = createNotification(data)
      notificationManager.notify(data.timestampBaseId, notification)
    }
  }
}
