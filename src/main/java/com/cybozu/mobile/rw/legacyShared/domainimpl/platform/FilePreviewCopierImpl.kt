/*
 * Copies a local file into a content URI in the background and reports the outcome as an event.
 * copyFile launches a coroutine, writeFile streams the file's bytes to the resolver's output
 * stream on the IO dispatcher, and each call emits one Success or Error on copyResult. On failure
 * the target document is deleted before Error is emitted. Because the subject is a PublishSubject,
 * a result reaches only subscribers attached before it is emitted.
 */
package com.cybozu.mobile.rw.legacyShared.domainimpl.platform

import android.content.Context
import android.net.Uri
import android.provider.DocumentsContract
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.cybozu.mobile.rwdomain.platform.FilePreviewCopier
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.subjects.PublishSubject
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class FilePreviewCopierImpl(private val context: Context) : FilePreviewCopier {
    private val copyResultSubject = PublishSubject.create<FilePreviewCopier.CopyResult>()
    override val copyResult: Observable<FilePreviewCopier.CopyResult> = copyResultSubject

    /**
     * Returns false instead of throwing when the URI cannot be parsed or the provider refuses the
     * deletion.
     */
    private fun deleteFile(uriString: String) = runCatching {
        val uri = Uri.parse(uriString)
        DocumentsContract.deleteDocument(context.contentResolver, uri)
    }.isSuccess

    private suspend fun writeFile(cachedFile: File, savePath: String) {
        withContext(Dispatchers.IO) {
            val saveFilePath = Uri.parse(savePath)
            cachedFile.inputStream().use { inputStream ->
                context.contentResolver.openOutputStream(saveFilePath)?.use { outputStream ->
                    inputStream.copyTo(outputStream)
                }
            }
        }
    }

    override fun copyFile(sourceFilepath: String, targetFilePath: String) {
        // The process-wide lifecycle scope is not tied to any screen, so the copy continues after
        // the caller's screen closes.
        ProcessLifecycleOwner.get().lifecycleScope.launch {
            runCatching {
                writeFile(File(sourceFilepath), targetFilePath)
            }.onSuccess {
                copyResultSubject.onNext(FilePreviewCopier.CopyResult.Success)
            }.onFailure {
                // Remove the partially written target before reporting the failure
                deleteFile(targetFilePath)
                copyResultSubject.onNext(FilePreviewCopier.CopyResult.Error)
            }
        }
    }
}
