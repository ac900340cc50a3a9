package com.cybozu.mobile.rw.host

import android.os.Looper
import io.reactivex.rxjava3.observers.BaseTestConsumer
import java.util.concurrent.TimeUnit
import org.robolectric.Shadows.shadowOf

/** Runs the main looper until the consumer terminates: the app delivers its results on the main thread. */
fun <C : BaseTestConsumer<*, C>> C.awaitOnMain(seconds: Long = 20): C {
    val end = System.nanoTime() + TimeUnit.SECONDS.toNanos(seconds)
    // Short waits keep the main looper running between them, since a single blocking await would
    // stop the thread that delivers the results.
    while (!await(20, TimeUnit.MILLISECONDS)) {
        shadowOf(Looper.getMainLooper()).idle()
        // Checked after an idle, so the looper runs at least once even when seconds is 0.
        check(System.nanoTime() < end) { "timed out" }
    }
    // Runs whatever the terminal event posted.
    shadowOf(Looper.getMainLooper()).idle()
    return this
}

/** Runs the main looper until [done] holds. */
fun idleUntil(seconds: Long = 20, done: () -> Boolean) {
    val end = System.nanoTime() + TimeUnit.SECONDS.toNanos(seconds)
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        // Checked right after the first idle, so a condition that already holds returns without
        // sleeping.
        if (done()) return
        check(System.nanoTime() < end) { "timed out" }
        Thread.sleep(20)
    }
}
