/*
 * Sends each LogEvent to Firebase Analytics after writing it to the Timber debug log. The event
 * name is passed unchanged, and each typed parameter is copied into the Firebase parameter
 * builder.
 */
package com.cybozu.mobile.rw.repository

import com.cybozu.mobile.rwdomain.entity.LogEvent
import com.cybozu.mobile.rwdomain.entity.LogEventParam
import com.cybozu.mobile.rwdomain.repository.LogEventRepository
import com.google.firebase.analytics.ktx.ParametersBuilder
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.analytics.ktx.logEvent
import com.google.firebase.ktx.Firebase

import javax.inject.Inject

import timber.log.Timber

class LogEventRepositoryImpl @Inject constructor() : LogEventRepository {

    override fun log(event: LogEvent) {

        // Logs the name, then every param's toString joined by commas; trimIndent removes the
        // literal's shared leading indentation.
        Timber.tag("Kintone Firebase Analytics")
            .d(
                """
            name : ${event.name}
            params: ${
                    event.params.joinToString(separator = ", ") { it.toString() }
                }
            """.trimIndent()
            )

        Firebase.analytics.logEvent(event.name) {
            event.params.forEach {
                // Each branch chooses the String or Long param overload according to the param's
                // value type.
                when (it) {
                    is LogEventParam.StringParam -> param(it.key, it.value)
                    is LogEventParam.LongParam -> param(it.key, it.value)
                }
            }
        }
    }
}
