/*
 * Downloads a file into the public Downloads directory, reporting through notifications.
 * onDownloadStart ensures the channel, asks for storage-write permission, then either reports
 * refusal via errorModel or starts downloadFile. downloadFile posts a start notification and
 * enqueues the request. Its callback writes the body under a unique, length-limited name from
 * decideFile and convertSavableFile, then replaces the notification by id with success or error.
 */
package com.cybozu.mobile.rw.view.browser

import android.Manifest
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Environment
import android.text.format.DateFormat
import android.webkit.MimeTypeMap
import androidx.annotation.RequiresApi
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import com.cybozu.mobile.rw.R
import com.cybozu.mobile.rw.fabric.RWApplication
import com.cybozu.mobile.rw.view.foundation.KintoneViewError
import com.cybozu.mobile.slash.domain.compatibility.disposed
import com.cybozu.mobile.slash.domain.compatibility.trimByBytes
import com.cybozu.mobile.slash.domain.foundation.CBMError
import com.cybozu.mobile.slash.domain.model.general.ErrorModel
import com.tbruyelle.rxpermissions3.RxPermissions
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.kotlin.subscribeBy
import java.io.File
import java.io.IOException
import java.util.Calendar
import java.util.Date
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import timber.log.Timber

class RWFileDownloadClient(
        private val downloadClient: OkHttpClient,
        private val rxPermissions: RxPermissions,
        private val errorModel: ErrorModel
) {
    /**
     * Used both to create the channel and by every builder; on Android 8 and later notifications
     * need a matching channel.
     */
    private val DOWNLOAD_CHANNEL_ID = "kintone-download"

    private val disposeBag = CompositeDisposable()

    /**
     * Requires RWApplication.application to be set before construction, or the !! throws.
     */
    private val context: Context = RWApplication.application!!
    private val notificationManager = ContextCompat.getSystemService(context, NotificationManager::class.java)!!

    /**
     * A getter, so the directory is looked up again on each use.
     */
    private val downloadDestination get() = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)

    fun onDownloadStart(fileInfo: DownloadFileInfo) {
        // Runs before any notification is posted; creating a channel with an existing id again
        // does not fail.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createDefaultChannel()
        }
        // Emits whether the permission was granted; errors are only logged, and the subscription
        // is kept in disposeBag.
        rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribeBy(
            onError = { Timber.e(it) },
            onNext = {
                if (it) {
                    downloadFile(fileInfo)
                } else {
                    errorModel.fire(CBMError.view(KintoneViewError.WriteStorageRefused))
                }
            }
        ).disposed(disposeBag)
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private fun createDefaultChannel() {
        val notificationChannel = NotificationChannel(
                DOWNLOAD_CHANNEL_ID,
                context.getString(R.string.RWDownloadListener_DownloadFileChannelName),
                NotificationManager.IMPORTANCE_DEFAULT
        )
        notificationManager.createNotificationChannel(notificationChannel)
    }

    private fun notifyDownloadStart(displayFileName: String): Int {
        val builder = NotificationCompat.Builder(context, DOWNLOAD_CHANNEL_ID)
        builder.setAutoCancel(false)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle(displayFileName)
                .setContentText(context.getString(R.string.RWDownloadListener_DownloadStart))
        // Date.hashCode derives from the current time in milliseconds; later success or error
        // notifications reuse this id to replace this one.
        val notifyId = Date().hashCode()
        notificationManager.notify(notifyId, builder.build())
        return notifyId
    }

    private fun createOpenFileIntent(file: File): Intent {
        // The authority must match a FileProvider declared for the app, or getUriForFile throws
        // IllegalArgumentException.
        val uri = FileProvider.getUriForFile(context, "com.cybozu.kintone.mobile.provider", file)
        // Null for unknown extensions, leaving the intent without a type.
        val mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(file.extension)
        return Intent().also {
            it.action = Intent.ACTION_VIEW
            it.setDataAndType(uri, mimeType)
            it.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
    }

    private fun updateNotifyAsSuccess(id: Int, file: File, displayFileName: String) {
        val builder = NotificationCompat.Builder(context, DOWNLOAD_CHANNEL_ID)
        val intent = createOpenFileIntent(file)
        // The notification id as request code keeps each download's PendingIntent separate;
        // FLAG_UPDATE_CURRENT refreshes one with the same id.
        val pendingIntent = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT)
        builder.setAutoCancel(true)
                .setSmallIcon(android.R.drawable.stat_sys_download_done)
                .setContentTitle(displayFileName)
                .setContentText(context.getString(R.string.RWDownloadListener_DownloadComplete))
                .setContentIntent(pendingIntent)
        notificationManager.notify(id, builder.build())
    }

    private fun updateNotifyAsError(id: Int, displayFileName: String) {
        val builder = NotificationCompat.Builder(context, DOWNLOAD_CHANNEL_ID)
        builder.setAutoCancel(true)
                .setSmallIcon(android.R.drawable.stat_notify_error)
                .setContentTitle(displayFileName)
                .setContentText(context.getString(R.string.RWDownloadListener_DownloadFailed))
        notificationManager.notify(id, builder.build())
    }

    private fun decideFile(candidateFilename: String): File {
        val savableFile = convertSavableFile(candidateFilename)
        val filename = savableFile.nameWithoutExtension
        val extension = if (savableFile.extension.isEmpty()) "" else ".${savableFile.extension}"
        var candidateFile = savableFile
        // Retries with a 12-hour timestamp suffix until the name is free, e.g. report.pdf becomes
        // report, a space and the time, then .pdf; the suffix is added after any shortening.
        while (candidateFile.exists()) {
            val str = filename + DateFormat.format(" yyyyMMdd_hhmmss", Calendar.getInstance()) + extension
            candidateFile = File(downloadDestination, str)
        }
        return candidateFile
    }

    /**
     * システムで保存可能なファイルへ変換する。(ファイル名が長すぎる際の対応)
     */
    private fun convertSavableFile(filename: String) : File {
        // name drops directory parts, so a/b/x.txt is saved as x.txt in Downloads.
        val name = File(filename).name
        // These names cannot form a file; the IOException ends up as an error notification in
        // downloadFile.
        if (name.isEmpty() || name == "." || name == "..") {
            throw IOException("Invalid file name: $filename")
        }
        val baseFile = File(downloadDestination, name)
        // The 200-byte limit is counted in UTF-8 bytes, not characters.
        if (baseFile.name.toByteArray().size <= 200) {
            return baseFile
        }
        val extension = if (baseFile.extension.isEmpty()) "" else ".${baseFile.extension}"
        // E.g. with .pdf, 196 bytes remain for the base name, which trimByBytes shortens before
        // the ellipsis is appended.
        val enableLength = 200 - extension.toByteArray().size
        val filename = baseFile.nameWithoutExtension.trimByBytes(enableLength) + "…"
        return File(downloadDestination, filename + extension)
    }

    private fun writeFileToDownloadDirectory(response: Response, candidateFilename: String): File {
        val file = decideFile(candidateFilename)
        // use closes the file and the body even if copying throws; with a null body the file is
        // still created empty and returned.
        file.outputStream().use { progressOutputStream ->
            response.body?.use {
                it.byteStream().copyTo(progressOutputStream)
            }
        }
        return file
    }

    private fun downloadFile(fileInfo: DownloadFileInfo) {
        val notifyId = notifyDownloadStart(fileInfo.filename)

        val request = Request.Builder().url(fileInfo.url).build()
        // enqueue runs the callback on an OkHttp worker thread, so writing the file stays off the
        // caller's thread.
        downloadClient.newCall(request).enqueue(object : Callback {
            override fun onResponse(call: Call, response: Response) {
                try {
                    // Only 200 counts as success; any other status, and any exception from writing
                    // or notifying, turns the notification into an error.
                    if (response.code == 200) {
                        val file = writeFileToDownloadDirectory(response, fileInfo.filename)
                        updateNotifyAsSuccess(notifyId, file, fileInfo.filename)
                    } else {
                        updateNotifyAsError(notifyId, fileInfo.filename)
                    }
                } catch (e: Throwable) {
                    updateNotifyAsError(notifyId, fileInfo.filename)
                }
            }

            // Network failures and cancellation land here.
            override fun onFailure(call: Call, e: IOException) {
                updateNotifyAsError(notifyId, fileInfo.filename)
            }
        })
    }
}
