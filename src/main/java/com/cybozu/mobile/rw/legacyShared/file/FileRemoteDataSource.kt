/*
 * Downloads a file by URL with OkHttp, turning the enqueue callback into a suspend call. get
 * builds the request, stores the Call in the call field, and enqueues it. The response is returned
 * only for status 200 with a Content-Disposition header containing "attachment"; any other
 * response is closed and the call fails. If the coroutine is cancelled, the stored call is
 * cancelled too. The returned response stays open for the caller to consume and close.
 */
package com.cybozu.mobile.rw.legacyShared.file

import com.cybozu.mobile.rwdomain.repository.DownloadableFile
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.IOException
import kotlin.coroutines.Continuation

class FileRemoteDataSource(
    private val downloadClient: OkHttpClient,
    private val ioDispatcher: CoroutineDispatcher
) {
    /**
     * This field is replaced on every get. The cancellation handler and callEnqueue read it from
     * here.
     */
    internal var call: Call? = null

    suspend fun get(
        downloadableFile: DownloadableFile
    ): Response {
        val request = Request.Builder()
            .url(downloadableFile.url)
            .build()
        call = downloadClient.newCall(request)
        return withContext(ioDispatcher) {
            suspendCancellableCoroutine { continuation ->
                callEnqueue(continuation)
                continuation.invokeOnCancellation { call?.cancel() }
            }
        }
    }

    private fun callEnqueue(continuation: Continuation<Response>) = call?.enqueue(object : Callback {
        override fun onResponse(call: Call, response: Response) {
            when {
                // Only status exactly 200 succeeds. For example, 204 or 206 fail with the status
                // message.
                response.code != 200 -> {
                    response.close()
                    continuation.resumeWith(Result.failure(Throwable(response.message)))
                }
                // Only responses served as attachments are accepted
                response.headers("Content-Disposition").none { it.contains("attachment") } -> {
                    response.close()
                    continuation.resumeWith(Result.failure(Throwable()))
                }
                else -> {
                    // The response is handed over unread and open. Its body is closed later, when
                    // FileLocalDataSource.saveCacheFile writes it.
                    continuation.resumeWith(Result.success(response))
                }
            }
        }

        // Network errors, and calls cancelled through invokeOnCancellation, arrive here as an
        // IOException.
        override fun onFailure(call: Call, e: IOException) {
            continuation.resumeWith(Result.failure(e))
        }
    })
}
