/*
 * Marks notifications read or unread through an NtfService created once from the given Retrofit.
 * mark wraps one MarkMessage in a MarkInputForm, sends it, and maps the reply to Unit on the
 * Android main thread.
 */
package com.cybozu.mobile.rw.repository

import com.cybozu.mobile.rw.infra.api.kintone.request.MarkInputForm
import com.cybozu.mobile.rw.infra.api.kintone.request.MarkMessage
import com.cybozu.mobile.rw.infra.api.kintone.service.NtfService
import com.cybozu.mobile.rwdomain.repository.NotificationRepository

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Single

import retrofit2.Retrofit

internal class NotificationRepositoryImpl(retrofit: Retrofit) : NotificationRepository {

    private val ntfService: NtfService = retrofit.create(NtfService::class.java)

    /**
     * baseId may be null and is passed into the message as is.
     */
    override fun mark(baseId: Long?, groupKey: String, read: Boolean): Single<Unit> {
        val messages = arrayOf(
            MarkMessage(baseId, groupKey, read)
        )
        val form = MarkInputForm(messages)
        // observeOn moves only the downstream map and subscribers to the main thread.
        return ntfService.mark(form)
            .observeOn(AndroidSchedulers.mainThread())
            .map { Unit }
    }
}
