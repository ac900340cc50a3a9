/*
 * Sends read or unread marks for notifications through a Retrofit-built NtfService, delivering
 * each result on the Android main thread with the response body discarded.
 */
package com.cybozu.mobile.rw.domainimpl.repository

import com.cybozu.mobile.rw.api.kintone.ntf.MarkInputForm
import com.cybozu.mobile.rw.api.kintone.ntf.MarkMessage
import com.cybozu.mobile.rw.api.kintone.ntf.NtfService
import com.cybozu.mobile.rwdomain.repository.NotificationRepository
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Single
import retrofit2.Retrofit

class NotificationRepositoryImpl(retrofit: Retrofit) : NotificationRepository {

    private val ntfService: NtfService = retrofit.create(NtfService::class.java)

    /**
     * Each call sends a form holding exactly one message, built from the nullable baseId, the
     * group key and the read flag.
     */
    override fun mark(baseId: Long?, groupKey: String, read: Boolean): Single<Unit> =
            ntfService
                    .mark(MarkInputForm(
                            arrayOf(MarkMessage(baseId, groupKey, read))))
                    .observeOn(AndroidSchedulers.mainThread())
                    .map { Unit }
}
