/*
 * Counts how many tracked observables are currently subscribed and exposes whether that count is
 * above zero. trackActivity wraps a source in Observable.using, which raises the counter when a
 * subscriber arrives and lowers it when that subscription ends or is disposed. loading maps the
 * counter to a Boolean that emits only on changes.
 */
package com.cybozu.mobile.rw.domainimpl.compatibility

import com.cybozu.mobile.rwdomain.compatibility.RxActivityIndicator
import io.reactivex.Observable
import io.reactivex.ObservableTransformer
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.subjects.BehaviorSubject
import java.util.concurrent.Callable

class RxActivityIndicatorImpl: RxActivityIndicator {
    /**
     * Starts at 0, so loading first emits false; the !! in increment and decrement relies on this
     * default value.
     */
    private val activityCount: BehaviorSubject<Int> = BehaviorSubject.createDefault(0)

    private val _loading: Observable<Boolean>
    override val loading: Observable<Boolean>
        get() {
            return _loading
        }

    private fun <T> trackActivity(source: Observable<T>): Observable<T> {
        // The resource factory runs once per subscription, so two simultaneous subscribers make
        // the count 2.
        return Observable.using(Callable<UnitForRxActivityIndicator> {
            // resourceFactory
            increment()
            UnitForRxActivityIndicator.default
        }, // resourceFactory
            Function<UnitForRxActivityIndicator, Observable<T>> {
                // source
                _resource -> source
            }, // source
            Consumer<UnitForRxActivityIndicator> {
                // dispose
                decrement()
            } // dispose
        )
    }
    private fun increment() {
        activityCount.onNext(activityCount.value!! + 1)
    }
    private fun decrement() {
        activityCount.onNext(activityCount.value!! - 1)
    }

    override fun <T> trackActivity(): ObservableTransformer<T, T> {
        return ObservableTransformer<T, T>{source ->
            trackActivity(source)
        }
    }

    init {

        // distinctUntilChanged means counts 0, 1, 2, 1 emit only false then true; false returns
        // when the count reaches 0.
        _loading = activityCount
            .onErrorReturnItem(0)
            .map(){
                // output Bool
                // loading = 0 -> false
                // loading > 0 -> true
                val loading: Int = it
                loading > 0
            }.distinctUntilChanged()
    }

}
