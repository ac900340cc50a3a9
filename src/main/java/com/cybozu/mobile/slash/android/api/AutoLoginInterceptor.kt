package com.cybozu.mobile.slash.android.api

import android.os.Handler
import android.os.Looper
import java.util.concurrent.atomic.AtomicBoolean

import com.cybozu.mobile.slash.domain.foundation.CBMError
import com.cybozu.mobile.slash.domain.foundation.CBMNetworkError
import com.cybozu.mobile.slash.domain.model.login.LoginModel

import okhttp3.Interceptor
import okhttp3.Response

import timber.log.Timber

/**
 * Catches SessionExpired from chain.proceed, so an interceptor that throws it must come after this
 * one in the chain.
 */
class AutoLoginInterceptor(private val loginModel: LoginModel) : Interceptor {

  // Logs in again on the main thread, then retries the request
  private fun retryWithLogin(chain: Interceptor.Chain, error: CBMError.Network): Response {
    // Set on the main thread and read on this one
    val isConnectSuccess = AtomicBoolean(false)
    val isConnectFailure = AtomicBoolean(false)
    // Login is posted to the main looper, so this must not run on the main thread or the wait
    // below never ends.
    val handler = Handler(Looper.getMainLooper())
    handler.post {
      loginModel
        .login()
        .subscribe(
          { isConnectSuccess.set(true) },
          {
            Timber.d("retryWithLogin Error")
            // Failure is seen only at the next 500 ms check, so the error can arrive up to half a
            // second late.
            isConnectFailure.set(true)
          })
    }

    // ログインが完了するまで待機
    while (!isConnectSuccess.get()) {
      // A failed login ends the wait and passes the expired session on
      if (isConnectFailure.get()) throw error
      // 0.5秒ごとに確認
      Thread.sleep(500)
    }
    // The original request is rebuilt unchanged, so any new session comes from other interceptors
    // or cookies.
    val newRequest = chain.request().newBuilder().build()
    // The retry is not caught here, so a second SessionExpired propagates instead of logging in
    // again.
    return chain.proceed(newRequest)
  }

  override fun intercept(chain: Interceptor.Chain): Response =
    try {
      chain.proceed(chain.request())
    } catch (error: CBMError.Network) {
      when (error.type) {
        // Only SessionExpired triggers a relogin; every other network error is rethrown.
        CBMNetworkError.SessionExpired -> {
          retryWithLogin(chain, error)
        }
        else -> throw error
      }
    }
}
