@file:JvmName("RWWebViewClientKt")

package com.cybozu.mobile.rw.view.browser

import io.reactivex.rxjava3.core.Observable

/**
 * Keeps only Finished events and maps each one to Unit.
 */
fun Observable<RWWebViewClient.PageLoadState>.pageFinished(): Observable<Unit> =
    filter { it == RWWebViewClient.PageLoadState.Finished }.map { }
