/*
 * Produces a file for preview, either by rebuilding its name and path from saved state or by
 * downloading it through the repository, and exposes the outcome as reactive streams. The download
 * state subject drives the progress, failure label and menu visibility streams. Copy and open
 * requests push the held file to subjects for observers to act on. downloadOrRestoreRWFile must
 * complete successfully before the copy or open calls, since those read the file it stores. The
 * saved state provider it registers writes the name and path back, so a recreated instance can
 * skip the download.
 */
package com.cybozu.mobile.rw.domainimpl.model.filepreview

import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.lifecycle.SavedStateHandle
import androidx.savedstate.SavedStateRegistry
import com.cybozu.mobile.rw.legacyShared.domainimpl.platform.RWFileImpl
import com.cybozu.mobile.rwdomain.model.filepreview.FilePreviewViewModel
import com.cybozu.mobile.rwdomain.model.filepreview.FilePreviewViewModelInput
import com.cybozu.mobile.rwdomain.platform.FilePreviewCopier
import com.cybozu.mobile.rwdomain.platform.RWFile
import com.cybozu.mobile.rwdomain.repository.DownloadableFile
import com.cybozu.mobile.rwdomain.repository.FileRepository
import com.cybozu.mobile.slash.domain.compatibility.DisposableModel
import com.cybozu.mobile.slash.domain.compatibility.disposed
import com.cybozu.mobile.slash.domain.model.general.ErrorModel
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.kotlin.subscribeBy
import io.reactivex.rxjava3.subjects.BehaviorSubject
import io.reactivex.rxjava3.subjects.PublishSubject
import java.io.File
import java.util.concurrent.CancellationException

class FilePreviewViewModelImpl(
    private val savedStateHandle: SavedStateHandle,
    private val input: FilePreviewViewModelInput,
    private val fileRepository: FileRepository,
    private val filePreviewCopier: FilePreviewCopier,
    private val errorModel: ErrorModel,
) : FilePreviewViewModel, DisposableModel {
    /**
     * Set only by a successful restore or download; stays null while loading or after an error.
     */
    private var rwFile: RWFile? = null
    override val disposeBag = CompositeDisposable()

    /**
     * Starts at Loading, and a BehaviorSubject hands its latest state to each new subscriber, so
     * progress and failure flags are correct on subscription.
     */
    private val downloadStateSubject =
        BehaviorSubject.createDefault<FilePreviewViewModel.DownloadState>(
            FilePreviewViewModel.DownloadState.Loading
        )

    /**
     * PublishSubject, so requests emitted before a subscriber attaches are not replayed.
     */
    private val copyFileSubject = PublishSubject.create<RWFile>()
    private val openViewsheetSubject = PublishSubject.create<RWFile>()

    override var isMenuVisible: BehaviorSubject<Boolean> =
        BehaviorSubject.createDefault(false)
    override val title: String = input.fileName
    override val isProgressVisible: Observable<Boolean> =
        downloadStateSubject.map { it is FilePreviewViewModel.DownloadState.Loading }
    override val isFailureLabelVisible: Observable<Boolean> =
        downloadStateSubject.map { it is FilePreviewViewModel.DownloadState.Error }
    override val downloadState: Observable<FilePreviewViewModel.DownloadState> = downloadStateSubject
    override val copyFile: Observable<RWFile> = copyFileSubject
    override val openViewsheet: Observable<RWFile> = openViewsheetSubject

    init {
        // The menu is shown only while the state is Complete; Loading and Error both hide it, so
        // it starts hidden.
        downloadStateSubject
            .subscribeBy {
                if (it is FilePreviewViewModel.DownloadState.Complete) {
                    isMenuVisible.onNext(true)
                } else {
                    isMenuVisible.onNext(false)
                }
            }
            .disposed(disposeBag)
    }

    override suspend fun downloadOrRestoreRWFile() {
        // A missing bundle, or the empty Bundle written when no file was held, makes restoreRWFile
        // return null and falls through to download.
        val bundle = savedStateHandle.get<Bundle>(RWFILE_SAVESTATE_KEY)
        val rwFile = bundle?.let { restoreRWFile(it) }

        if (rwFile != null) {
            this.rwFile = rwFile
            downloadStateSubject.onNext(FilePreviewViewModel.DownloadState.Complete(rwFile))
        } else {
            download(input)
        }

        // 再ダウンロードせずに復元できるよう、ファイル名とパスを SavedState に保存する
        savedStateHandle.setSavedStateProvider(RWFILE_SAVESTATE_KEY) {
            // Read when state is saved rather than at registration, so the bundle reflects
            // whichever file is held at that moment.
            val file = this@FilePreviewViewModelImpl.rwFile
            if (file != null) {
                bundleOf(
                    RWFILE_FILENAME_KEY to file.fileName,
                    RWFILE_FILEPATH_KEY to file.filePath,
                )
            } else {
                Bundle()
            }
        }
    }

    private suspend fun download(downloadableFile: DownloadableFile) {
        try {
            val rwFile = fileRepository.get(downloadableFile)
            this.rwFile = rwFile
            downloadStateSubject.onNext(FilePreviewViewModel.DownloadState.Complete(rwFile))
        } catch (e: CancellationException) {
            throw e
        } catch (t: Throwable) {
            // Any other failure shows the failure label, hides the menu and forwards the throwable
            // to errorModel, leaving rwFile unchanged.
            downloadStateSubject.onNext(FilePreviewViewModel.DownloadState.Error)
            errorModel.fire(t)
        }
    }

    private fun restoreRWFile(savedState: Bundle): RWFile? {
        return if (
            savedState.containsKey(RWFILE_FILENAME_KEY) &&
            savedState.containsKey(RWFILE_FILEPATH_KEY)
        ) {
            // The non-null assertions rely on the containsKey checks above; a key stored with a
            // null value would still throw here.
            RWFileImpl(
                fileName = savedState.getString(RWFILE_FILENAME_KEY)!!,
                File(savedState.getString(RWFILE_FILEPATH_KEY)!!),
            )
        } else {
            null
        }
    }

    /**
     * Throws if called before a file is held, for example while loading or after a download error.
     */
    override fun requestCopyFile() = copyFileSubject.onNext(rwFile!!)

    override fun copyFile(savePath: String) {
        // Copies from the held file's path to savePath, with the same precondition as
        // requestCopyFile.
        filePreviewCopier.copyFile(rwFile!!.filePath, savePath)
    }

    override  fun requestOpenViewsheet() = openViewsheetSubject.onNext(rwFile!!)

    private companion object {
        @Deprecated("")
        const val RWFILE_SAVESTATE_KEY = "RWFILE_SAVESTATE"
        @Deprecated("")
        const val RWFILE_FILENAME_KEY = "RWFILE_FILENAME"
        @Deprecated("")
        const val RWFILE_FILEPATH_KEY = "RWFILE_FILEPATH"
    }
}
