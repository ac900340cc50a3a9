/*
 * Declares the file preview contract: streams for download state, copy and viewsheet-open events
 * and visibility flags, plus request methods. downloadOrRestoreRWFile is suspend, so it must be
 * called from a coroutine.
 */
package com.cybozu.mobile.rwdomain.model.filepreview

import com.cybozu.mobile.rwdomain.platform.RWFile
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.subjects.BehaviorSubject

interface FilePreviewViewModel {
    val copyFile: Observable<RWFile>
    val downloadState: Observable<DownloadState>
    val openViewsheet: Observable<RWFile>
    val title: String
    val isFailureLabelVisible: Observable<Boolean>
    val isMenuVisible: BehaviorSubject<Boolean>
    val isProgressVisible: Observable<Boolean>

    fun requestCopyFile()
    fun requestOpenViewsheet()
    suspend fun downloadOrRestoreRWFile()
    fun copyFile(savePath: String)

    /**
     * Only Complete carries the downloaded file; Error and Loading are singletons with no payload.
     */
    sealed class DownloadState {
        data class Complete(val rwFile: RWFile) : DownloadState()
        object Error : DownloadState()
        object Loading : DownloadState()
    }
}
