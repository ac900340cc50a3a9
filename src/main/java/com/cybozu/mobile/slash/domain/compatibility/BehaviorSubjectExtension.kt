/*
 * Reads a BehaviorSubject's current value, or the given default when it holds none.
 */
package com.cybozu.mobile.slash.domain.compatibility

import io.reactivex.rxjava3.subjects.BehaviorSubject

fun <T> BehaviorSubject<T>.value(defaultValue: T): T = this.value ?: defaultValue
