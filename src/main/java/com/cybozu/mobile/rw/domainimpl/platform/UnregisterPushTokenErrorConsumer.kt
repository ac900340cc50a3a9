/*
 * Logs failures of deleting the push token through Timber; nothing else happens.
 */
package com.cybozu.mobile.rw.domainimpl.platform

import io.reactivex.functions.Consumer

import timber.log.Timber

object UnregisterPushTokenErrorConsumer : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        Timber.e(e)
    }
}
