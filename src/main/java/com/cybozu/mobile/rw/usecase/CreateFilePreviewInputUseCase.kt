package com.cybozu.mobile.rw.usecase

import android.net.Uri
import com.cybozu.mobile.rw.constant.FileConst
import com.cybozu.mobile.rw.view.filepreview.FilePreviewFragmentInputImpl
import javax.inject.Inject

/**
 * Builds one preview input per URL, in the same order as the list; an empty list gives an empty
 * result.
 */
class CreateFilePreviewInputUseCase @Inject constructor() {
    operator fun invoke(urlList: List<String>): List<FilePreviewFragmentInputImpl> {
        return urlList.map { uri ->

            // lastPathSegment is already decoded.
            val uriFileName = Uri.parse(uri).lastPathSegment.run {
                // A URL with no last path segment falls back to "unknown" so display always gets a
                // name.
                if (this.isNullOrEmpty()) FileConst.FILE_NAME_UNKNOWN else this
            }
            FilePreviewFragmentInputImpl(
                uri,
                uriFileName
            )
        }
    }
}
