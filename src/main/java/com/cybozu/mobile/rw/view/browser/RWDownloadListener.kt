/*
 * Handles file downloads started from a WebView. onDownloadStart guesses a file name and asks for
 * write-storage permission through RxPermissions. A refusal is reported to errorModel; a grant
 * starts an OkHttp call. downloadFile posts an in-progress notification, and its id ties the later
 * success or failure update to the same entry. The body is streamed into the public Downloads
 * folder under a name that does not clash with existing files, and the success notification opens
 * the saved file through a FileProvider URI.
 */
package com.cybozu.mobile.rw.view.browser

import android.Manifest
import android.annotation.TargetApi
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Environment
import android.support.v4.app.NotificationCompat
import android.support.v4.content.ContextCompat
import android.support.v4.content.FileProvider
import android.webkit.DownloadListener
import android.webkit.MimeTypeMap
import android.webkit.URLUtil

import com.cybozu.mobile.rw.R
import com.cybozu.mobile.rw.fabric.RWApplication
import com.cybozu.mobile.rw.view.foundation.RWViewError
import com.cybozu.mobile.rwdomain.compatibility.disposed
import com.cybozu.mobile.rwdomain.foundation.RWError
import com.cybozu.mobile.rwdomain.model.general.ErrorModel
import com.tbruyelle.rxpermissions2.RxPermissions

import io.reactivex.disposables.CompositeDisposable

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date

import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

class RWDownloadListener(
        private val downloadClient: OkHttpClient,
        private val rxPermissions: RxPermissions,
        private val errorModel: ErrorModel
) : DownloadListener {

    /**
     * Channel id used both by the channel created on API 26+ and by every notification builder
     * below; on those versions a notification posted to a channel that does not exist is not
     * shown.
     */
    private val DOWNLOAD_CHANNEL_ID = "kintone-download"
    private val disposeBag = CompositeDisposable()
    /**
     * Application context, so the listener holds no activity; RWApplication.application must
     * already be set when this is constructed, or the !! throws.
     */
    private val context: Context = RWApplication.application!!
    private val notificationManager = ContextCompat.getSystemService(context, NotificationManager::class.java)!!

    /**
     * Called on API 26+ before each download; creating a channel whose id already exists does not
     * add a second one, it only updates the existing channel's name.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private fun createDefaultChannel() {
        val channel = NotificationChannel(DOWNLOAD_CHANNEL_ID,
                                          context.getString(R.string.RWDownloadListener_DownloadFileChannelName),
                                          NotificationManager.IMPORTANCE_DEFAULT)
        notificationManager.createNotificationChannel(channel)
    }

    /**
     * Posts the in-progress notification and returns its id; setAutoCancel(false) keeps it in
     * place until the success or error update replaces it under the same id.
     */
    private fun notifyDownloadStart(displayFileName: String): Int {
        val builder = NotificationCompat.Builder(context, DOWNLOAD_CHANNEL_ID)
        builder.setAutoCancel(false)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle(displayFileName)
                .setContentText(context.getString(R.string.RWDownloadListener_DownloadStart))
        // Id derived from the current time's hash; the caller must pass this same value to the
        // update methods so they replace this entry rather than add another.
        val nid = Date().hashCode()
        notificationManager.notify(nid, builder.build())
        return nid
    }

    /**
     * Builds a VIEW intent for the saved file; FileProvider only returns a URI when the authority
     * string matches a provider the app declares, and the read-grant flag lets the receiving app
     * open that URI.
     */
    private fun createOpenFileIntent(file: File): Intent {
        val tmpUri = FileProvider.getUriForFile(context, "com.cybozu.kintone.mobile.provider", file)
        // Based on the extension alone; MimeTypeMap gives null for an unknown or empty extension,
        // and the intent then carries no type.
        val mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(file.extension)
        return Intent().apply {
            action = Intent.ACTION_VIEW
            setDataAndType(tmpUri, mimeType)
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
    }

    private fun updateNotifyAsSuccess(nid: Int, file: File, displayFileName: String) {
        val builder = NotificationCompat.Builder(context, DOWNLOAD_CHANNEL_ID)
        // Using nid as the request code gives each download's notification its own PendingIntent;
        // FLAG_UPDATE_CURRENT refreshes one that already matches.
        val intent = PendingIntent.getActivity(context, nid, createOpenFileIntent(file), PendingIntent.FLAG_UPDATE_CURRENT)
        builder.setAutoCancel(true)
                .setSmallIcon(android.R.drawable.stat_sys_download_done)
                .setContentTitle(displayFileName)
                .setContentText(context.getString(R.string.RWDownloadListener_DownloadComplete))
                .setContentIntent(intent)
        notificationManager.notify(nid, builder.build())
    }

    /**
     * Replaces the in-progress entry under nid with a failure message the user can dismiss by
     * tapping.
     */
    private fun updateNotifyAsError(nid: Int, throwable: Throwable, displayFileName: String) {
        val builder = NotificationCompat.Builder(context, DOWNLOAD_CHANNEL_ID)
        builder.setAutoCancel(true)
                .setSmallIcon(android.R.drawable.stat_sys_download_done)
                .setContentTitle(displayFileName)
                .setContentText(context.getString(R.string.RWDownloadListener_DownloadFailed))
        notificationManager.notify(nid, builder.build())
    }

    /**
     * Returns a File in the public Downloads folder: candidateFilename itself if no file has that
     * name, otherwise the base name plus a space-led timestamp plus the extension. For example, if
     * report.pdf exists, the result is report, then a space and the yyyyMMdd_hhmmss time, then
     * .pdf.
     */
    private fun decideFile(candidateFilename: String): File {
        val downloadDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
        var destinationFile = File(downloadDirectory, candidateFilename)
        val fileName = destinationFile.nameWithoutExtension
        val extension = destinationFile.extension
        val dateFormat = SimpleDateFormat(" yyyyMMdd_hhmmss")

        // Append a timestamp to the name until it no longer collides with an existing file
        while (destinationFile.exists()) {
            // Retries inside the same second produce the same name, so the loop spins until the
            // clock moves on. A file without an extension gets no dot.
            val tmpFileName =
        arrayOf(fileName, dateFormat.format(Date()), if (extension.isEmpty()) "" else ".", extension).joinToString(separator = "")
            destinationFile = File(downloadDirectory, tmpFileName)
        }
        return destinationFile
    }

    /**
     * Creates or truncates the chosen file, then copies the response body into it; a null body
     * leaves an empty file. use closes both streams, and an IO error propagates to the try block
     * in onResponse.
     */
    private fun writeFileToDownloadDirectory(response: Response, candidateFilename: String): File {
        val destinationFile = decideFile(candidateFilename)
        FileOutputStream(destinationFile).use { fileOutputStream ->
            response.body()?.use { responseBody ->
                responseBody.byteStream().copyTo(fileOutputStream)
            }
        }
        return destinationFile
    }

    /**
     * Posts the start notification before enqueueing, so it shows at once; enqueue runs the call
     * asynchronously, and both callbacks update the same nid.
     */
    private fun downloadFile(url: String, candidateFilename: String) {
        val nid = notifyDownloadStart(candidateFilename)
        val request = Request.Builder().url(url).build()
        downloadClient.newCall(request).also {
            it.enqueue(object : Callback {
                // Runs on an OkHttp worker thread; any failure, HTTP error codes included, is caught
                // so the notification never stays stuck at "started".
                override fun onResponse(call: Call, response: Response) {
                    try {
                        // An error status fails the download instead of saving the error page as
                        // the file.
                        if (!response.isSuccessful) response.use { throw IOException("HTTP ${it.code()}") }
                        // The notification title stays candidateFilename even when decideFile
                        // saved the file under a timestamped name.
                        val destinationFile = writeFileToDownloadDirectory(response, candidateFilename)
                        updateNotifyAsSuccess(nid, destinationFile, candidateFilename)
                    } catch (t: Throwable) {
                        updateNotifyAsError(nid, t, candidateFilename)
                    }
                }

                // Reached when no response arrives at all, such as a connection failure, a timeout
                // or a cancelled call.
                override fun onFailure(call: Call, e: IOException) {
                    updateNotifyAsError(nid, e, candidateFilename)
                }
            })
        }
    }

    /**
     * WebView callback; only url, contentDisposition and mimetype are used.
     */
    override fun onDownloadStart(url: String?,
                                 userAgent: String?,
                                 contentDisposition: String?,
                                 mimetype: String?,
                                 contentLength: Long) {
        if (url == null) return// error handling

        // Notification channels exist only from API 26 (O), so below that version notifications
        // are posted without one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createDefaultChannel()
        }

        // guessFileName builds a name from the Content-Disposition header, the URL path and the
        // MIME type; the same name is later used as the notification title.
        val filename = URLUtil.guessFileName(url, contentDisposition, mimetype)
        // RxPermissions emits true once granted; a refusal becomes a WriteStorageRefused view
        // error fired through errorModel, and errors from the request itself go to
        // DownloadStartErrorConsumer.
        val disposable = rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe({ permitted ->
                               if (permitted) {
                                   downloadFile(url, filename)
                               } else {
                                   val error = RWError.view(RWViewError.WriteStorageRefused)
                                   errorModel.fire(error)
                               }
                           }, DownloadStartErrorConsumer)
        // Added to disposeBag so the permission subscription can be disposed along with the bag.
        disposable.disposed(disposeBag)
    }
}
