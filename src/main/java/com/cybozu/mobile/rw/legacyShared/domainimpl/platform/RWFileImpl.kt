/*
 * Wraps a local file as an RWFile. Its absolute path and MIME type are fixed at construction,
 * while the image check behind previewType runs again on every read.
 */
package com.cybozu.mobile.rw.legacyShared.domainimpl.platform

import android.graphics.BitmapFactory
import android.net.Uri
import android.webkit.MimeTypeMap
import com.cybozu.mobile.rwdomain.platform.RWFile
import java.io.File

class RWFileImpl(override val fileName: String, private val file: File) : RWFile {
    override val filePath: String
    override val mimeType: String

    init {
        val uri = Uri.fromFile(file)
        val extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString())
        mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension) ?: "*/*"
        filePath = file.absolutePath
    }

    /**
     * Because this is a getter, a file deleted or replaced after construction gives a fresh
     * answer.
     */
    override val previewType: RWFile.PreviewType
        get() = if (isImage(file)) RWFile.PreviewType.Image else RWFile.PreviewType.NotSupport

    // Decodes only the bounds; both dimensions are -1 when the file is not a decodable image
    private fun isImage(file: File?): Boolean {
        if (file != null && file.exists()) {
            val options = BitmapFactory.Options()
            options.inJustDecodeBounds = true
            BitmapFactory.decodeFile(file.path, options)
            return options.outWidth != -1 && options.outHeight != -1
        }
        return false
    }
}
