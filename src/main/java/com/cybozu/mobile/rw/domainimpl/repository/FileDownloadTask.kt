package com.cybozu.mobile.rw.domainimpl.repository

import android.content.Context
import android.text.format.DateFormat
import com.cybozu.mobile.rwdomain.entity.FileRepositoryResponse
import com.cybozu.mobile.rwdomain.repository.DownloadableFile
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.subjects.BehaviorSubject
import io.reactivex.rxjava3.subjects.PublishSubject
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.File
import java.io.IOException
import java.util.Calendar

internal class FileDownloadTask(
    downloadableFile: DownloadableFile,
    private val downloadClient: OkHttpClient,
    private val context: Context
) : FileRepositoryResponse {

    /**
     * Both start as "" and subscribers see that value first, so an empty string means no file yet.
     */
    private val fileNameSubject = BehaviorSubject.createDefault("")
    private val filePathSubject = BehaviorSubject.createDefault("")
    private val errorSubject: PublishSubject<Throwable> = PublishSubject.create()

    override val fileName: Observable<String> = fileNameSubject
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())

    override val filePath: Observable<String> = filePathSubject
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())

    override val error: Observable<Throwable> = errorSubject
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())

    /**
     * The request is enqueued as soon as the task is constructed, so creating a task starts the
     * download. The Call is kept only so cancel() can stop it.
     */
    private val call = download(downloadableFile)

    private fun download(downloadableFile: DownloadableFile): Call {
        val request = Request.Builder()
            .url(downloadableFile.url)
            .build()

        val call = downloadClient.newCall(request)
        val file = decideFile(downloadableFile.filename)

        call.enqueue(object : Callback {
            override fun onResponse(call: Call, response: Response) {
                try {
                    // An error status fails the download instead of saving the error page as the file.
                    if (!response.isSuccessful) response.use { throw IOException("HTTP ${it.code}") }
                    writeFile(response, file)
                    fileNameSubject.onNext(file.name)
                    filePathSubject.onNext(file.absolutePath)

                } catch (e: Throwable) {
                    // The partial file is removed before the cancel check, so a cancelled download
                    // still leaves no truncated file in the cache dir.
                    file.delete()
                    // A cancelled call surfaces here as a stream error, and is dropped so
                    // cancelling does not report an error.
                    if (call.isCanceled) return
                    errorSubject.onNext(e)
                }
            }

            override fun onFailure(call: Call, e: IOException) {
                errorSubject.onNext(e)
            }
        })

        return call
    }

    private fun writeFile(response: Response, outputFile: File) {
        outputFile.outputStream().use { stream ->
            response.body?.use { responseBody ->
                responseBody.byteStream().copyTo(stream)
            }
        }
    }

    // Picks a file in the cache dir, appending a timestamp to the name if it already exists
    private fun decideFile(candidateFilename: String): File {
        val cacheDir = context.cacheDir
        // Only the last path segment of the supplied name is used, so separators in it cannot
        // place the file outside the cache dir.
        var file = File(cacheDir, File(candidateFilename).name)
        val name = file.nameWithoutExtension
        val extension = file.extension
        // The timestamp has a leading space, e.g. "a.pdf" becomes "a 20240101_093005.pdf", and
        // is taken again on each try, so a name taken within the same second is retried until the
        // clock moves on. The format uses a 12-hour hour field. A name without an extension gets
        // no dot.
        while (file.exists()) {
            val nowTimeFormat = DateFormat.format(" yyyyMMdd_hhmmss", Calendar.getInstance())
            file = File(cacheDir, "$name$nowTimeFormat${if (extension.isEmpty()) "" else ".$extension"}")
        }
        return file
    }

    fun cancel() {
        call.cancel()
    }
}
