/*
 * Exposes a downloaded file's name, path, MIME type and whether it previews as an image.
 */
package com.cybozu.mobile.rwdomain.platform

/**
 * A downloaded file on the device.
 */
interface RWFile {
    sealed class PreviewType {
        object Image : PreviewType()
        object NotSupport : PreviewType()
    }

    val fileName: String
    val filePath: String
    val mimeType: String
    val previewType: PreviewType
}
