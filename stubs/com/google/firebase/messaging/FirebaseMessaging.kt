// Stand-in for Firebase Cloud Messaging's client (Google Play services and Google's servers are
// not on this machine). It makes its own registration token and keeps it until deleteToken().
package com.google.firebase.messaging

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.UUID

class FirebaseMessaging private constructor() {
    private var currentToken: String? = null

    /** The registration token; a new one is made after deleteToken(). */
    val token: Task<String>
        get() = synchronized(this) {
            Tasks.forResult(currentToken ?: UUID.randomUUID().toString().also { currentToken = it })
        }

    fun deleteToken(): Task<Void> {
        synchronized(this) { currentToken = null }
        return Tasks.forResult(null)
    }

    companion object {
        private val instance = FirebaseMessaging()

        @JvmStatic
        fun getInstance(): FirebaseMessaging = instance
    }
}
