// Stand-in for Firebase Remote Config (not served here). No Remote Config server is reached:
// the defaults that the app sets are the active values.
package com.google.firebase.remoteconfig

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class FirebaseRemoteConfig private constructor() {
    private val values = HashMap<String, String>()
    var settings: FirebaseRemoteConfigSettings = FirebaseRemoteConfigSettings.Builder().build()
        private set

    fun setDefaultsAsync(defaults: Map<String, Any>): Task<Void> {
        synchronized(values) { defaults.forEach { (key, value) -> values[key] = value.toString() } }
        return Tasks.forResult(null)
    }

    fun setConfigSettingsAsync(settings: FirebaseRemoteConfigSettings): Task<Void> {
        this.settings = settings
        return Tasks.forResult(null)
    }

    /** With no server to fetch from, nothing new is activated: the result is false. */
    fun fetchAndActivate(): Task<Boolean> = Tasks.forResult(false)

    fun getValue(key: String): FirebaseRemoteConfigValue =
        FirebaseRemoteConfigValue(synchronized(values) { values[key] } ?: "")

    companion object {
        private val instance = FirebaseRemoteConfig()

        @JvmStatic
        fun getInstance(): FirebaseRemoteConfig = instance
    }
}

/**
 * asBoolean gives false for any other text here, unlike Remote Config, which throws
 * IllegalArgumentException.
 */
class FirebaseRemoteConfigValue(private val value: String) {
    fun asString(): String = value

    /** As Remote Config reads booleans: "true", "1", "yes", "y", "on" are true. */
    fun asBoolean(): Boolean = value.lowercase() in setOf("true", "1", "yes", "y", "on")
}

class FirebaseRemoteConfigSettings private constructor(val minimumFetchIntervalInSeconds: Long) {
    class Builder {
        var minimumFetchIntervalInSeconds: Long = 12 * 60 * 60L

        fun build() = FirebaseRemoteConfigSettings(minimumFetchIntervalInSeconds)
    }
}
