/*
 * Success callback for token deletion; the finished call needs no further handling.
 */
package com.cybozu.mobile.rw.domainimpl.platform

import io.reactivex.functions.Consumer

import kotlin.Unit

object UnregisterPushTokenSuccessConsumer : Consumer<Unit> {
    override fun accept(t: Unit?) {}
}
