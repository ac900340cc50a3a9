/*
 * Sets Accept-Language on every request to the device language tag, read on each call, replacing
 * any value already on the request.
 */
package com.cybozu.mobile.slash.android.api

import com.cybozu.mobile.slash.domain.platform.Device
import okhttp3.Interceptor
import okhttp3.Response

/**
 * ヘッダーに言語情報をつけるインターセプタ
 *
 * @param device 言語タグを取得するためのラッパー
 */
internal class SetLanguageTagInterceptor(private val device: Device) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request().newBuilder()
            .header("Accept-Language", device.languageTag)
            .build()

        return chain.proceed(request)
    }
}
