package com.cybozu.mobile.rw.view.filepreview

import android.os.Parcel
import android.os.Parcelable
import com.cybozu.mobile.rwdomain.model.filepreview.FilePreviewViewModelInput
import com.cybozu.mobile.slash.android.util.extension.InputParcelable

/**
 * [FilePreviewViewModelInput] implementation that can be passed as [InputParcelable]
 * @param url url of the file to preview
 * @param fileName name of the file to preview
 */
data class FilePreviewFragmentInputImpl(
    override var url: String,
    override var fileName: String,
) : FilePreviewViewModelInput,
    InputParcelable {

    /**
     * Named CREATOR so the Parcelable framework finds it as the static CREATOR field when
     * rebuilding this object.
     */
    companion object CREATOR : Parcelable.Creator<FilePreviewFragmentInputImpl> {

        override fun createFromParcel(parcel: Parcel) = with(parcel) {
            // Fields must be read in the same order writeToParcel writes them, url first and then
            // fileName; the non-null assertion throws if a null was written.
            FilePreviewFragmentInputImpl(
                url = readString()!!,
                fileName = readString()!!
            )
        }

        override fun newArray(size: Int) = arrayOfNulls<FilePreviewFragmentInputImpl?>(size)
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        // Order here defines the parcel layout that createFromParcel reads back.
        writeString(url)
        writeString(fileName)
    }
}
