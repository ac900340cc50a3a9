/*
 * Drops empty Optionals from a stream and emits the values they hold.
 */
package com.cybozu.mobile.rwdomain.compatibility

import io.reactivex.Observable

fun <T: Any> Observable<Optional<T>>.unwrap(): Observable<T>
        = filter { it.toNullable() != null }.map { it.toNullable()!! }
