/*
 * Logs failures of the push-token fetch through Timber; the error stops there.
 */
package com.cybozu.mobile.rw.domainimpl.platform

import io.reactivex.functions.Consumer

import timber.log.Timber

object RequestPushTokenErrorConsumer : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        Timber.e(e)
    }
}
