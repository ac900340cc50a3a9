/*
 * OkHttp interceptor that rebuilds each outgoing request with an Accept-Language header taken from
 * the device's language tag, replacing any value already set.
 */
package com.cybozu.mobile.slash.android.api

import com.cybozu.mobile.slash.domain.platform.Device

import okhttp3.Interceptor
import okhttp3.Response

class ApiSetLanguageTagInterceptor(private val device: Device) : Interceptor {
  override fun intercept(chain: Interceptor.Chain): Response {
    val request = chain.request().newBuilder()
      .header("Accept-Language", device.languageTag)
      .build()
    return chain.proceed(request)
  }
}
