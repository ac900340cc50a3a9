/*
 * Buffers pushed elements until a single subscriber attaches, then emits the backlog in push order
 * and forwards later pushes at once. Disposing the subscription disposes the queue, which detaches
 * the emitter and drops any buffered elements.
 */
package com.cybozu.mobile.rwdomain.compatibility

import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.disposables.Disposable
import java.util.LinkedList
import java.util.Queue

class RWQueue<E> : Disposable {
    private var emitter: ObservableEmitter<E>? = null
    private var queue: Queue<E> = LinkedList()
    private var observable: Observable<E> = createObservable()

    private fun createObservable(): Observable<E> {
        return Observable.create { emitter ->
            if (this.emitter != null) {
                throw IllegalStateException()
            }
            emitter.setDisposable(this)
            this.emitter = emitter
            onNextIfNeeded()
        }
    }

    fun asObservable(): Observable<E> {
        return observable
    }

    fun push(element: E) {
        queue.add(element)
        onNextIfNeeded()
    }

    private fun onNextIfNeeded() {
        // With no emitter, elements stay queued; e.g. push(a), push(b), then subscribe emits a,
        // then b.
        emitter?.let { emitter ->
            queue.forEach { element ->
                emitter.onNext(element)
            }
            queue.clear()
        }
    }

    // Disposable
    override fun isDisposed(): Boolean {
        return emitter?.isDisposed?: true
    }

    override fun dispose() {
        emitter = null
        queue.clear()
    }
}
