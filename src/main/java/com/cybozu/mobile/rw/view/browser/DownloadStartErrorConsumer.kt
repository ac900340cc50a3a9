/*
 * Logs errors from the storage-permission request that precedes a download, via Timber.
 */
package com.cybozu.mobile.rw.view.browser

import io.reactivex.functions.Consumer

import timber.log.Timber

object DownloadStartErrorConsumer : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        Timber.e(e)
    }
}
