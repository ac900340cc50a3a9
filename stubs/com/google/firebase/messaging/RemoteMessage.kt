// Stand-in for Firebase Cloud Messaging's message: its data payload and the time it was sent.
package com.google.firebase.messaging

class RemoteMessage(val data: Map<String, String>, val sentTime: Long)
