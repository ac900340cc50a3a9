/*
 * Builds the file preview view model from the saved state, the caller's input, the user's file
 * repository, and the app singleton's copier and error model. The component ties the view model's
 * lifetime to its own. Unlike the user-bound components, it never calls retain or release on the
 * user singleton.
 */
package com.cybozu.mobile.rw.fabric.di

import androidx.lifecycle.SavedStateHandle

import com.cybozu.mobile.rw.domainimpl.model.filepreview.FilePreviewViewModelImpl
import com.cybozu.mobile.rw.legacyShared.fabric.di.Component
import com.cybozu.mobile.rw.legacyShared.fabric.di.UserSingletonComponent
import com.cybozu.mobile.rwdomain.model.filepreview.FilePreviewViewModel
import com.cybozu.mobile.rwdomain.model.filepreview.FilePreviewViewModelInput

import io.reactivex.rxjava3.disposables.CompositeDisposable

internal class FilePreviewComponent(
    private val savedStateHandle: SavedStateHandle,
    userSingleton: UserSingletonComponent,
    input: FilePreviewViewModelInput
) : Component {

    private val disposeBag = CompositeDisposable()

    val filePreviewViewModel: FilePreviewViewModel

    init {
        val singletonComponent = userSingleton.singletonComponent
        filePreviewViewModel =
            FilePreviewViewModelImpl(
                savedStateHandle,
                input,
                userSingleton.fileRepository,
                singletonComponent.filePreviewCopier,
                singletonComponent.errorModel
            )

        // Registering the view model means that dispose tears it down.
        disposeBag.add(filePreviewViewModel)
    }

    override fun dispose() {
        disposeBag.dispose()
    }
}
