package com.cybozu.mobile.slash.domain.compatibility

import io.reactivex.rxjava3.core.Observable

/**
 * Unwrap an Observable of Optional, dropping empty values.
 */
internal fun <T: Any> Observable<Optional<T>>.unwrap(): Observable<T> = filter{ it.toNullable() != null }.map { it.toNullable()!!  }

/**
 * Elements for which mapper returns null are dropped rather than emitted.
 */
fun <T: Any, R: Any> Observable<T>.compactMap(mapper: (T) -> R?): Observable<R> = map { mapper(it).toOptional() }.unwrap()
