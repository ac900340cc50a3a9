/*
 * Holds the most recent app link so that observers can react to it: fire stores a URL,
 * clearAppLinks stores an empty value, and appLinks exposes the held values unwrapped from their
 * Optional.
 */
package com.cybozu.mobile.rw.legacyShared.domainimpl.platform

import com.cybozu.mobile.rwdomain.platform.AppLinksPlatformModel
import com.cybozu.mobile.slash.domain.compatibility.CBMURL
import com.cybozu.mobile.slash.domain.compatibility.None
import com.cybozu.mobile.slash.domain.compatibility.Optional
import com.cybozu.mobile.slash.domain.compatibility.toOptional
import com.cybozu.mobile.slash.domain.compatibility.unwrap
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.subjects.BehaviorSubject

class AppLinksPlatformModelImpl : AppLinksPlatformModel {
    /**
     * A BehaviorSubject replays its latest value to each new subscriber, so a fired link stays
     * pending until cleared; it starts at None because nothing has been fired yet.
     */
    private val appLinksSubject = BehaviorSubject.createDefault<Optional<CBMURL>>(None.of())
    override val appLinks: Observable<CBMURL> = appLinksSubject.unwrap()

    override fun fire(url: CBMURL) {
        appLinksSubject.onNext(url.toOptional())
    }

    override fun clearAppLinks() {
        // Replacing the held URL with None keeps the last link from being replayed to later
        // subscribers.
        appLinksSubject.onNext(None)
    }
}
