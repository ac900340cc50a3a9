/*
 * Wraps one file request. Building the model fetches the response from the repository, exposes its
 * path stream and forwards every error to the error model until disposeBag is disposed.
 */
package com.cybozu.mobile.rwdomain.model.filepreview

import com.cybozu.mobile.rwdomain.entity.FileRepositoryResponse
import com.cybozu.mobile.rwdomain.repository.DownloadableFile
import com.cybozu.mobile.rwdomain.repository.FileRepository
import com.cybozu.mobile.slash.domain.compatibility.DisposableModel
import com.cybozu.mobile.slash.domain.compatibility.disposed
import com.cybozu.mobile.slash.domain.model.general.ErrorModel
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.kotlin.subscribeBy

internal class FileModel(
    private val fileRepository: FileRepository,
    private val errorModel: ErrorModel,
    private val file: DownloadableFile
) : DisposableModel {

    override val disposeBag: CompositeDisposable = CompositeDisposable()

    /**
     * Requested once per model, so filePath and cancel act on this same response.
     */
    private val response: FileRepositoryResponse = fileRepository.get(file)

    val filePath: Observable<String> =
        response.filePath

    init {
        response.error
            .subscribeBy(onNext = { errorModel.fire(it) })
            .disposed(disposeBag)
    }

    fun cancel() {
        fileRepository.cancel(response)
    }
}
