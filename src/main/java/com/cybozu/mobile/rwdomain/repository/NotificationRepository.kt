package com.cybozu.mobile.rwdomain.repository

import io.reactivex.rxjava3.core.Single

/**
 * The Single emits Unit on success; a failed mark arrives as its error.
 */
interface NotificationRepository {
    /**
     * Marks a notification as read or unread on the server.
     */
    fun mark(baseId: Long?, groupKey: String, read: Boolean): Single<Unit>
}
