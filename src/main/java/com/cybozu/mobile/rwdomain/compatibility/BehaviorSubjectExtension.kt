/*
 * Reads a BehaviorSubject's current value, falling back when none is held.
 */
package com.cybozu.mobile.rwdomain.compatibility

import io.reactivex.subjects.BehaviorSubject

fun <T> BehaviorSubject<T>.value(defaultValue: T): T
        = this.value ?: defaultValue
