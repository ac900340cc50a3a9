/*
 * Counts subscriptions to tracked observables and exposes loading as whether that count is above
 * zero. The transformer wraps each source so that subscribing increments the shared counter and
 * termination or disposal decrements it. Both updates synchronize on this instance.
 */
package com.cybozu.mobile.slash.android.domainimpl.compatibility

import com.cybozu.mobile.slash.domain.compatibility.RxActivityIndicator
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableTransformer
import io.reactivex.rxjava3.subjects.BehaviorSubject

/**
 * Counts running tracked observables; loading is true while the count is above zero.
 */
class RxActivityIndicatorImpl : RxActivityIndicator {

  private val activityCount: BehaviorSubject<Int> = BehaviorSubject.createDefault(0)
  /**
   * A count sequence of 0, 1, 2, 1, 0 emits only false, true, false, because repeated values are
   * dropped.
   */
  private val _loading: Observable<Boolean> = activityCount.onErrorReturnItem(0).map { it > 0 }.distinctUntilChanged()

  private fun <T : Any> trackActivity(source: Observable<T>): Observable<T> {
    // Observable.using runs decrement when the source completes, errors or is disposed.
    return Observable.using(
        {
          increment()
          UnitForRxActivityIndicator.default
        },
        { source },
        { decrement() })
  }

  // Synchronized: tracked streams start and end on different threads
  @Synchronized
  private fun increment() {
    // The value is not null because the subject is created with a default of 0.
    val value = activityCount.value!!
    activityCount.onNext(value + 1)
  }

  @Synchronized
  private fun decrement() {
    val value = activityCount.value!!
    activityCount.onNext(value - 1)
  }

  override fun <T : Any> trackActivity(): ObservableTransformer<T, T> {
    return ObservableTransformer { trackActivity(it) }
  }

  override val loading: Observable<Boolean>
    get() = _loading
}
