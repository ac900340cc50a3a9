/*
 * Passes each URL given to open on to requestUrl subscribers, and a subscriber that attaches later
 * does not receive URLs opened before it.
 */
package com.cybozu.mobile.rw.legacyShared.domainimpl.platform

import com.cybozu.mobile.rwdomain.platform.URLRouter
import com.cybozu.mobile.slash.domain.compatibility.CBMURL
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.subjects.PublishSubject

internal class URLRouterImpl : URLRouter {
    private val requestUrlSubject = PublishSubject.create<CBMURL>()
    override val requestUrl: Observable<CBMURL> = requestUrlSubject

    override fun open(url: CBMURL) {
        requestUrlSubject.onNext(url)
    }
}
