/*
 * Buffers pushed elements until an observer subscribes, then sends the backlog and every later
 * push straight to that observer. The queue is also the subscription's disposable, so disposing
 * either side drops the emitter and clears the buffer.
 */
package com.cybozu.mobile.slash.domain.compatibility

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableEmitter
import io.reactivex.rxjava3.disposables.Disposable
import java.util.LinkedList
import java.util.Queue

/**
 * Like Queue but it's observable.
 */
internal class CBMQueue<E : Any> : Disposable {
    private val queue: Queue<E> = LinkedList()
    private var emitter: ObservableEmitter<E>? = null
    private val observable: Observable<E> = createObservable()

    private fun createObservable(): Observable<E> = Observable.create {
        // Only one subscriber is allowed while an emitter is held; a second subscription fails
        // with IllegalStateException.
        if (emitter != null) {
            throw IllegalStateException()
        }
        it.setDisposable(this)
        emitter = it
        onNextIfNeeded()
    }

    fun asObservable(): Observable<E> = observable

    fun push(element: E) {
        queue.add(element)
        onNextIfNeeded()
    }

    private fun onNextIfNeeded() {
        val emitter = emitter ?: return
        for (it in queue) {
            emitter.onNext(it)
        }
        queue.clear()
    }

    override fun isDisposed(): Boolean = emitter?.isDisposed ?: true

    override fun dispose() {
        emitter = null
        queue.clear()
    }

}
