/*
 * Holds a list of file preview inputs and a swipe flag as state flows for a preview screen.
 * getFileUrlList fetches a record's file URLs, turns them into parcelable inputs and publishes the
 * result, allowSwipe updates the flag, and log forwards events.
 */
package com.cybozu.mobile.rw.view.filepreview

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.cybozu.mobile.rw.usecase.CreateFilePreviewInputUseCase
import com.cybozu.mobile.rwdomain.entity.LogEvent
import com.cybozu.mobile.rwdomain.usecase.GetFileUrlListUseCase
import com.cybozu.mobile.rwdomain.usecase.LogEventUseCase
import com.cybozu.mobile.slash.android.util.extension.InputParcelable
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

internal class FilePageViewModel @Inject constructor(
    private val createFilePreviewInputUseCase: CreateFilePreviewInputUseCase,
    private val getFileUrlListUseCase: GetFileUrlListUseCase,
    private val logEventUseCase: LogEventUseCase,
) : ViewModel() {

    private val _filePreviewInputList =
        MutableStateFlow<List<InputParcelable>>(emptyList())
    val filePreviewInputList: StateFlow<List<InputParcelable>> = _filePreviewInputList

    private val _allowSwipe = MutableStateFlow(true)
    val allowSwipe: StateFlow<Boolean> = _allowSwipe

    fun getFileUrlList(
        appId: String,
        recordId: String,
    ) {
        // Runs in viewModelScope, so the fetch is cancelled if the view model is cleared; until it
        // completes, collectors see the initial empty list.
        viewModelScope.launch {
            _filePreviewInputList.value =
                createFilePreviewInputUseCase(
                    getFileUrlListUseCase(
                        appId = appId,
                        recordId = recordId,
                    )
                )
        }
    }

    suspend fun allowSwipe(allow: Boolean) {
        // Emitting to a MutableStateFlow does not suspend, and repeating the current value does
        // not notify collectors.
        _allowSwipe.emit(allow)
    }

    fun log(event: LogEvent) {
        logEventUseCase(event)
    }
}
