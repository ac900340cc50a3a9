/*
 * Queues a lambda on the main looper, so it runs later on the main thread whatever thread calls
 * it.
 */
package com.cybozu.mobile.slash.android.util

import android.os.Handler
import android.os.Looper

class Async {
    companion object {
        fun callOnMain(r: () -> Unit) {
            val mainThread = Handler(Looper.getMainLooper())
            mainThread.post { r() }
        }
    }
}
